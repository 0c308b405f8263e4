/*
 * Singleton subclass of PvpBaseModel that fills its dependencies by hand. getInstance_ builds one
 * instance from the application context, sets the injected fields, then runs init.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import com.evdevia.pvpclient.services.PvpRestService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpBaseModel_
        extends com.evdevia.pvpclient.models.PvpBaseModel {
    private static PvpBaseModel_ instance_;
    private Context context_;

    private PvpBaseModel_(Context context) {
        context_ = context;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context
     * argument.
     */
    public static PvpBaseModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpBaseModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The fields are set before init because init reads context, restService, sharedPreferences
     * and pvpHelper.
     */
    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpRestService_(context_);
        context = context_;
        init();
    }
}
