/*
 * Declares the app's stored settings: each method name is a preference key, and its annotation
 * gives the value returned while that key is absent. SharedPreferences_ repeats these names and
 * defaults, so a rename or a default change here must be matched there. Renaming a key also leaves
 * values already stored under the old name unread.
 */
package com.evdevia.pvpclient.models;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SharedPreferences {
    @DefaultString("") String ks();
    @DefaultString("") String token();
    @DefaultString("") String loggedInUserId();
    @DefaultString("") String currentUser();
    @DefaultLong(0L) long serverTimeOffset();
    @DefaultBoolean(false) boolean serverTimeOffsetEnabled();

    @DefaultString("") String currentCountry();
    @DefaultString("") String loggedInUserPass();
    @DefaultBoolean(false) boolean isLoggedIn();

    /**
     * Same default URL that PvpConfigModel.initConfig() uses when given no URL.
     */
    @DefaultString("https://demo.media-host.example") String pvpServerBaseUrl();
    @DefaultString("") String pvpServerConfigStr();
    @DefaultBoolean(false) boolean debugEnabled();

    @DefaultString("") String currentLanguage();
    @DefaultString("en") String defaultLanguage();
    @DefaultBoolean(false) boolean rtlEnabled();

    @DefaultBoolean(false) boolean hasVisitedApp();

    @DefaultString("") String purchasesSharedSecret();
}
