/*
 * Singleton subclass of PvpTokenModel that runs each of its four token methods as a
 * BackgroundExecutor task with serial "token". Tasks sharing a serial run one at a time in the
 * order they were submitted. As a result, a logout's token deletion finishes before a later login,
 * guest login or account conversion stores a new token. logout itself is not overridden: it clears
 * local state on the caller's thread, and its call to deleteToken lands on the override here.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpTokenModel_
        extends com.evdevia.pvpclient.models.PvpTokenModel {
    private static PvpTokenModel_ instance_;
    private Context context_;

    private PvpTokenModel_(Context context) {
        context_ = context;
    }

    /**
     * The first call builds the instance from the application context; later calls return it
     * unchanged.
     */
    public static PvpTokenModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpTokenModel_(context.getApplicationContext());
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
    public void getToken(final PvpLogin login, final PvpTokenModelCallback callback) {
        // Serial "token" queues this task behind any unfinished token task, whatever thread the
        // caller is on.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "token") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.getToken(login, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loginUserByUDID(final PvpTokenModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "token") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.loginUserByUDID(callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void convertUserByUDIDToPVPUser(final PvpUser user, final PvpTokenModelCallback callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "token") {
            @Override
            public void execute() {
                try {
                    PvpTokenModel_.super.convertUserByUDIDToPVPUser(user, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deleteToken() {
        // This overrides the package-private method, so logout's call returns at once and the
        // delete waits its turn in the token queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "token") {
            @Override
            public void execute() {
                try {
                    // Any Throwable from the delete, other than the REST error the superclass
                    // already catches, is handed to the default uncaught-exception handler.
                    PvpTokenModel_.super.deleteToken();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
