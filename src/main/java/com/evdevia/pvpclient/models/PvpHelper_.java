/*
 * Singleton subclass of PvpHelper built from the application context. The first getInstance_ call
 * creates it, gives it its preferences and context, and runs init; later calls return that same
 * instance and ignore their context. The model classes use it to fill their pvpHelper field.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpHelper_
        extends com.evdevia.pvpclient.models.PvpHelper {
    private static PvpHelper_ instance_;
    private Context context_;

    private PvpHelper_(Context context) {
        context_ = context;
    }

    public static PvpHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        context = context_;
        init();
    }
}
