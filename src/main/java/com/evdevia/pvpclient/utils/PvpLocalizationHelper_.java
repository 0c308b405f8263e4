/*
 * Holds one process-wide PvpLocalizationHelper. The first getInstance_ call builds it on the
 * application context and wires in its preferences and PvpHelper. Later calls return that same
 * object, whatever context they pass.
 */
package com.evdevia.pvpclient.utils;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PvpLocalizationHelper_
        extends com.evdevia.pvpclient.utils.PvpLocalizationHelper {
    private static PvpLocalizationHelper_ instance_;
    private Context context_;

    private PvpLocalizationHelper_(Context context) {
        context_ = context;
    }

    public static PvpLocalizationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the instance is built and puts the
            // previous one back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PvpLocalizationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
    }
}
