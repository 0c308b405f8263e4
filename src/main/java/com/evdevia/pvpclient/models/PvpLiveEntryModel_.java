/*
 * Singleton subclass of PvpLiveEntryModel that runs getLiveEntries on a BackgroundExecutor worker,
 * so the call returns at once. getInstance_ builds it once with the application context, sets the
 * inherited fields in init_ and only then calls init().
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpLiveEntryModel_
        extends com.evdevia.pvpclient.models.PvpLiveEntryModel {
    private static PvpLiveEntryModel_ instance_;
    private Context context_;

    private PvpLiveEntryModel_(Context context) {
        context_ = context;
    }

    public static PvpLiveEntryModel_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpLiveEntryModel_(context.getApplicationContext());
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
    public void getLiveEntries(final int page, final PvpLiveEntryModelCallback callback) {
        // The task is unserialized, so page requests may overlap and complete in any order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PvpLiveEntryModel_.super.getLiveEntries(page, callback);
                } catch (Throwable e) {
                    // Errors the superclass does not catch, such as those thrown by the callback,
                    // go to the default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
