/*
 * Extends the user model with one shared instance whose inherited fields are wired to the
 * application context, and moves each background request onto BackgroundExecutor. getInstance_
 * builds and initialises the instance on first use. Each overridden request queues a task that
 * calls the parent method, so the caller returns at once and outcomes reach only the callback, on
 * the worker thread.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpRestService_;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper_;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpUserModel_
        extends com.evdevia.pvpclient.models.PvpUserModel {
    /**
     * Created on the first getInstance_ call and reused afterwards for every context.
     */
    private static PvpUserModel_ instance_;
    private Context context_;

    private PvpUserModel_(Context context) {
        context_ = context;
    }

    public static PvpUserModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null during construction and the previous one is
            // restored afterwards, so building the instance leaves it as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept, not the caller's, so the long-lived instance holds
            // no activity.
            instance_ = new PvpUserModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Every field the parent methods use is set before init() runs, so init can rely on them.
        sharedPreferences = new SharedPreferences_(context_);
        encryptionHelper = PvpEncryptionHelper_.getInstance_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpRestService_(context_);
        context = context_;
        init();
    }

    @Override
    public void getCurrentUser(final PvpUserModelCallback callback) {
        // Task with an empty id, no delay and an empty serial; the parent body then runs on the
        // executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.getCurrentUser(callback);
                } catch (Throwable e) {
                    // Any throwable, including runtime errors the parent does not catch, goes to
                    // the default uncaught-exception handler instead of being lost in the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void registerUser(final PvpUser user, final JsonNode privateInfo, final PvpUserModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.registerUser(user, privateInfo, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finalizePurchase(final HashMap<String, String> purchaseInfo, final PvpUserPurchaseCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.finalizePurchase(purchaseInfo, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void restorePurchases(final ArrayList<String> purchases, final PvpUserPurchaseRestoreCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpUserModel_.super.restorePurchases(purchases, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
