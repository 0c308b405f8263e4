/*
 * Singleton subclass of PvpConfigModel whose four config calls return at once and run the
 * inherited versions on a BackgroundExecutor worker. getInstance_ creates the instance on first
 * use with the application context. init_ then sets the inherited preferences, helper, REST
 * service and context fields and calls init() last, so init() can rely on all four being set.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpConfigModel_
        extends com.evdevia.pvpclient.models.PvpConfigModel {
    private static PvpConfigModel_ instance_;
    private Context context_;

    private PvpConfigModel_(Context context) {
        context_ = context;
    }

    public static PvpConfigModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the bean is built and restored
            // afterwards, so building it does not register with whatever notifier was active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpConfigModel_(context.getApplicationContext());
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
    public void initConfig() {
        // The serial is empty, so config tasks are not ordered against each other: two initConfig
        // calls may finish in either order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpConfigModel_.super.initConfig();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void initConfig(final String serverBaseUrl) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpConfigModel_.super.initConfig(serverBaseUrl);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void initConfig(final String serverBaseUrl, final PvpConfigModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Whatever the superclass reports to the callback arrives on this worker
                    // thread, not on the caller's thread.
                    PvpConfigModel_.super.initConfig(serverBaseUrl, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getConfig(final PvpConfigModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // getConfig is deferred the same way, so callers must not expect the callback
                    // before this method returns.
                    PvpConfigModel_.super.getConfig(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
