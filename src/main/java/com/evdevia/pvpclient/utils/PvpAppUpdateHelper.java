/*
 * Compares the installed app version with the latest one announced in the server config.
 */
package com.evdevia.pvpclient.utils;

import android.content.Context;

import com.evdevia.pvpclient.models.PvpHelper_;

public class PvpAppUpdateHelper {

    /**
     * True when the config's mobile.latestVersionCode is above the installed app's versionCode.
     */
    public static boolean isUpdateAvailable(Context context) {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            Object latestVersionCode = PvpHelper_.getInstance_(context).getConfig().mobile.get("latestVersionCode");
            // A missing or non-numeric value gives false; installed 41 and latest 42 gives true.
            return latestVersionCode instanceof Number && versionCode < ((Number) latestVersionCode).intValue();
        } catch (Exception e) {
            return false;
        }
    }
}
