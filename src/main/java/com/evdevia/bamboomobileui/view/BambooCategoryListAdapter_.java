/*
 * Creates adapters with their helpers injected from the given context, then runs initAdapter,
 * which needs the config helper. Each getInstance_ call returns a new adapter, yet the static
 * lists it rebuilds are shared by all of them. rebind swaps the context and repeats the whole
 * injection and rebuild.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

public final class BambooCategoryListAdapter_ extends BambooCategoryListAdapter {

    private Context context_;

    private BambooCategoryListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static BambooCategoryListAdapter_ getInstance_(Context context) {
        return new BambooCategoryListAdapter_(context);
    }

    private void init_() {
        prefs = new SharedPreferences_(context_);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context_);
        tokenModel = PvpTokenModel_.getInstance_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        context = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
