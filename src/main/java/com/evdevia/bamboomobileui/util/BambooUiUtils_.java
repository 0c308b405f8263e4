/*
 * Supplies the shared BambooUiUtils instance and fills its injected fields. The first getInstance_
 * call builds it with the application context, so it holds no activity. During setup it swaps out
 * the current view-change notifier and restores it afterwards. Later calls return the same object.
 */
package com.evdevia.bamboomobileui.util;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooUiUtils_ extends BambooUiUtils {

    private Context context_;

    private BambooUiUtils_(Context context) {
        context_ = context;
    }

    public static BambooUiUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BambooUiUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static BambooUiUtils_ instance_;

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
    }

}
