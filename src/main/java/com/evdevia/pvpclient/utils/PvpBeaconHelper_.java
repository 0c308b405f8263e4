/*
 * Creates beacon helpers with their fields wired to the given context; each getInstance_ call
 * returns a new helper with its own timer and REST service.
 */
package com.evdevia.pvpclient.utils;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.services.PvpRestService_;

public final class PvpBeaconHelper_
        extends com.evdevia.pvpclient.utils.PvpBeaconHelper {
    private Context context_;

    private PvpBeaconHelper_(Context context) {
        context_ = context;
        // Fields are set in the constructor, so a helper is ready before start() is called.
        init_();
    }

    public static PvpBeaconHelper_ getInstance_(Context context) {
        return new PvpBeaconHelper_(context);
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        pvpHelper = PvpHelper_.getInstance_(context_);
        restService = new PvpRestService_(context_);
        context = context_;
    }
}
