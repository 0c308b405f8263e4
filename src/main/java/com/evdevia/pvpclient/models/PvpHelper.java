/*
 * Singleton helper that reads the server config, the current user and facts about the device. The
 * config and the user each live in a memory field backed by a shared-preferences string. Getters
 * load from that string on first use, and setters write both the field and the string. Most
 * getters look up one key in a config section and fall back to a default, so they work before any
 * config arrives.
 */
package com.evdevia.pvpclient.models;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.evdevia.pvpclient.objects.PvpConfig;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpAppStateNotifier;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide access to the server config, the current user and the device. The config and the user
 * are kept in memory and in the shared preferences, so they survive a restart.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PvpHelper {
    @RootContext
    Context context;

    @Pref
    SharedPreferences_ sharedPreferences;

    /**
     * Null until setConfig runs or getConfig parses the saved string.
     */
    private PvpConfig config = null;

    @AfterInject
    void init() {
        // Lifecycle callbacks are registered only when the application context is an Application;
        // otherwise none are hooked.
        if (context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new PvpAppStateNotifier(context));
        }
    }

    /**
     * The config in memory, else the one saved by setConfig, else an empty config.
     */
    public PvpConfig getConfig() {
        // An empty saved string means nothing was stored. Once a parse yields a config, it stays
        // in memory and the string is not read again.
        if (config == null && sharedPreferences.pvpServerConfigStr().get().length() > 0) {
            config = PvpConfig.parseFromString(sharedPreferences.pvpServerConfigStr().get());
        }
        // When no config exists, a new empty one is returned on each call, so changes made to it
        // are not kept.
        return config != null ? config : new PvpConfig();
    }

    /**
     * Keeps the config and takes the server time offset from application.serverTime (unix s).
     */
    public void setConfig(PvpConfig config) {
        this.config = config;
        // The config is saved through toString and read back with parseFromString, so the two must
        // round-trip.
        sharedPreferences.pvpServerConfigStr().put(config.toString());
        Object serverTime = config.application.get("serverTime");
        if (serverTime instanceof Number) {
            // Example: a device clock of 5,000 s and a serverTime of 4,900 give an offset of 100.
            // A missing or non-numeric serverTime leaves the previous offset in place.
            sharedPreferences.serverTimeOffset().put(System.currentTimeMillis() / 1000 - ((Number) serverTime).longValue());
        }
    }

    /**
     * Seconds the device clock is ahead of the server's; local time minus this is server time.
     */
    public long getServerTimeOffset() {
        return sharedPreferences.serverTimeOffset().get();
    }

    public PvpUser getCurrentUser() {
        // The saved JSON is parsed only when the identity helper holds no user. Unknown fields are
        // ignored, and a parse error is printed and leaves the result null.
        if (PvpIdentityHelper.getCurrentUser() == null && sharedPreferences.currentUser().get().length() > 0) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                PvpIdentityHelper.setCurrentUser(mapper.readValue(sharedPreferences.currentUser().get(), PvpUser.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return PvpIdentityHelper.getCurrentUser();
    }

    /**
     * null clears the current user.
     */
    public void setCurrentUser(PvpUser user) {
        PvpIdentityHelper.setCurrentUser(user);
        String json = "";
        try {
            // A null user or a failed serialization stores an empty string, which getCurrentUser
            // treats as no saved user.
            json = user != null ? new ObjectMapper().writeValueAsString(user) : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        sharedPreferences.currentUser().put(json);
    }

    public String getPrimaryColorHexString() {
        return brandingColor("primaryColor", "#1E88E5");
    }

    public String getPrimaryHighlightColorHexString() {
        return brandingColor("primaryHighlightColor", "#FFFFFF");
    }

    public String getSecondaryColorHexString() {
        return brandingColor("secondaryColor", "#424242");
    }

    public String getSecondaryHighlightColorHexString() {
        return brandingColor("secondaryHighlightColor", "#BDBDBD");
    }

    public String getBackgroundColorHexString() {
        return brandingColor("backgroundColor", "#121212");
    }

    public String getListItemTextColorHexString() {
        // This falls back to the primary highlight color, which may itself come from the config,
        // rather than to a fixed value.
        return brandingColor("listItemTextColor", getPrimaryHighlightColorHexString());
    }

    private String brandingColor(String key, String defaultColor) {
        Object color = getConfig().branding.get(key);
        // An empty value counts as unset, and non-string values are turned into text with
        // toString.
        return color != null && color.toString().length() > 0 ? color.toString() : defaultColor;
    }

    public boolean isTvScreen() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Either source reporting television mode is enough: the UI mode service, or the mode-type
        // bits masked out of the resource configuration.
        return (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
                || (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public boolean isAmazonDevice() {
        // This is an exact, case-sensitive match against the manufacturer string.
        return "Amazon".equals(Build.MANUFACTURER);
    }

    public List<String> getSubscriptionPlans() {
        return getSubscriptionPlans(null);
    }

    /**
     * The plan product ids of the store (null means "Google"); empty when the config has none.
     */
    public List<String> getSubscriptionPlans(String platform) {
        List<String> plans = new ArrayList<>();
        Object allPlans = getConfig().purchases.get("subscriptionPlans");
        if (allPlans instanceof Map) {
            // Example: subscriptionPlans {"Google":["p1","p2"]} with a null platform gives
            // ["p1","p2"]. A platform key that is missing or not a list gives an empty list.
            Object platformPlans = ((Map) allPlans).get(platform != null ? platform : "Google");
            if (platformPlans instanceof List) {
                for (Object plan : (List) platformPlans) {
                    plans.add(plan.toString());
                }
            }
        }
        return plans;
    }

    public boolean isSearchEnabled() {
        // Only a real Boolean true enables search; a string "true" or a missing key leaves it
        // disabled.
        return Boolean.TRUE.equals(getConfig().mobile.get("searchEnabled"));
    }

    public String getAppStoreLink() {
        Object link = getConfig().mobile.get("appStoreLink");
        return link != null ? link.toString() : null;
    }

    public boolean poweredByEnabled() {
        return Boolean.TRUE.equals(getConfig().mobile.get("poweredByEnabled"));
    }

    public boolean isForgotPasswordEnabled() {
        // A missing or empty URL means the feature is disabled.
        return forgotPasswordUrl().length() > 0;
    }

    public String forgotPasswordUrl() {
        Object url = getConfig().mobile.get("forgotPasswordUrl");
        return url != null ? url.toString() : "";
    }

    public boolean showStillWatchingDialog() {
        return Boolean.TRUE.equals(getConfig().mobile.get("showStillWatchingDialog"));
    }

    /**
     * In milliseconds; four hours when the config has no delay.
     */
    public long showStillWatchingDialogDelay() {
        Object delay = getConfig().mobile.get("stillWatchingDialogDelay");
        // 4 * 60 * 60 * 1000 = 14,400,000 ms. Any Number is accepted and truncated to a long, so
        // 1.5 becomes 1.
        return delay instanceof Number ? ((Number) delay).longValue() : 4 * 60 * 60 * 1000L;
    }

    /**
     * True when the config lists no allowed countries or lists the country the server saw.
     */
    public boolean isCountryAllowed() {
        Object allowedCountries = getConfig().application.get("allowedCountries");
        if (!(allowedCountries instanceof List) || ((List) allowedCountries).isEmpty()) {
            return true;
        }
        // The lookup uses equals, so the server's country must match a list entry exactly, type
        // and case included.
        return ((List) allowedCountries).contains(getConfig().application.get("country"));
    }

    /**
     * Whether the app was visited before; the visit is recorded, so this is false only once.
     */
    public boolean hasVisitedApp() {
        boolean hasVisited = sharedPreferences.hasVisitedApp().get();
        // The visit is written before returning, so the second and later calls return true.
        sharedPreferences.hasVisitedApp().put(true);
        return hasVisited;
    }

    public Locale getCurrentLocale() {
        return PvpLocalizationHelper_.getInstance_(context).getLocale();
    }

    public String getApplicationRsaPublicKey() {
        Object key = getConfig().purchases.get("rsaPublicKey");
        // Returns an empty string when the config has no key.
        return key != null ? key.toString() : "";
    }

    /**
     * Names the app, its version and the device in the User-Agent of the HTTP connections.
     */
    public void updateUserAgent() {
        String version = "";
        try {
            // If the package lookup fails, the version stays empty and the agent is still set.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Example result: pkg/1.2 (Linux; Android <release>; <model>). This is a JVM-wide system
        // property, so it affects any connection that reads http.agent after this call.
        System.setProperty("http.agent", context.getPackageName() + "/" + version
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
    }
}
