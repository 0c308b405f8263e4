/*
 * Singleton subclass of PvpEntryModel that runs the entry list, package and purchase requests on
 * BackgroundExecutor workers. The first getInstance_ call builds it with the application context
 * and fills the inherited fields before init() runs. Because getEntries is overridden here, the
 * search helpers inherited from PvpEntryModel also have their requests moved off the caller's
 * thread, since they call the four-argument getEntries.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.services.PvpRestService_;

import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpEntryModel_
        extends com.evdevia.pvpclient.models.PvpEntryModel {
    private static PvpEntryModel_ instance_;
    private Context context_;

    private PvpEntryModel_(Context context) {
        context_ = context;
    }

    /**
     * Later calls return the same instance whatever context they pass.
     */
    public static PvpEntryModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpEntryModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpRestService_(context_);
        context = context_;
        init();
    }

    @Override
    public void getEntries(final String endpoint, final int page, final HashMap<String, String> filter, final PvpEntryModelCallback callback) {
        // There is no serial, so concurrent searches run in parallel and their callbacks may
        // arrive out of request order, for example page 3 before page 2.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpEntryModel_.super.getEntries(endpoint, page, filter, callback);
                } catch (Throwable e) {
                    // This also catches errors that are not REST errors, such as a runtime
                    // exception thrown while parsing or inside the callback.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getPackage(final PvpEntry entry, final PvpEntryPackageCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpEntryModel_.super.getPackage(entry, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyPurchaseForEntryId(final String entryId, final PvpEntryPurchaseCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Like the other requests, the purchase check reports to its callback on the
                    // worker thread.
                    PvpEntryModel_.super.verifyPurchaseForEntryId(entryId, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
