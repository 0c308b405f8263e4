/*
 * Counts started activities through lifecycle callbacks to tell when the whole app goes to or
 * returns from the background; only the start and stop callbacks act.
 */
package com.evdevia.pvpclient.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends "PvpAppBackgroundNotification" when the app's last started activity stops, and
 * "PvpAppForegroundNotification" when an activity starts again after that. An activity stopped
 * only to be recreated (rotation) does not count.
 */
public class PvpAppStateNotifier implements Application.ActivityLifecycleCallbacks {
    private final Context context;
    /**
     * During a switch the next activity starts before the previous one stops, so the count stays
     * above 0 and no broadcast is sent.
     */
    private int startedActivities = 0;
    private boolean inBackground = false;

    public PvpAppStateNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // Only true after a background broadcast, so the app's first start sends nothing.
        if (inBackground) {
            inBackground = false;
            context.sendBroadcast(new Intent("PvpAppForegroundNotification"));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // On rotation the count reaches 0 but nothing is sent, and inBackground stays false, so
        // the recreated activity sends no foreground broadcast either.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            context.sendBroadcast(new Intent("PvpAppBackgroundNotification"));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
