/*
 * Builds PvpEncryptionHelper objects for a context and fills their pvpHelper field from
 * PvpHelper_. getInstance_ returns a new helper on each call, and nothing is shared between them.
 */
package com.evdevia.pvpclient.utils;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;

public final class PvpEncryptionHelper_
        extends com.evdevia.pvpclient.utils.PvpEncryptionHelper {
    private Context context_;

    private PvpEncryptionHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static PvpEncryptionHelper_ getInstance_(Context context) {
        return new PvpEncryptionHelper_(context);
    }

    private void init_() {
        pvpHelper = PvpHelper_.getInstance_(context_);
    }
}
