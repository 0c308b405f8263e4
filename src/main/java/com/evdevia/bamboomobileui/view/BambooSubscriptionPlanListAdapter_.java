/*
 * Fills the adapter's injected fields for a given context, then runs its after-inject hook.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;

public final class BambooSubscriptionPlanListAdapter_
        extends BambooSubscriptionPlanListAdapter {

    private Context context_;

    private BambooSubscriptionPlanListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * The constructor is private, so instances come only from here, and each call makes a new one.
     */
    public static BambooSubscriptionPlanListAdapter_ getInstance_(Context context) {
        return new BambooSubscriptionPlanListAdapter_(context);
    }

    /**
     * The fields are set before initAdapter so the hook sees them all. rebind repeats these steps
     * with a new context and replaces the preferences and helper too.
     */
    private void init_() {
        prefs = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
