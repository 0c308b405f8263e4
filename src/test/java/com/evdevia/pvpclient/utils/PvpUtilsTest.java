package com.evdevia.pvpclient.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.pvpclient.models.PvpConfigModelCallback;
import com.evdevia.pvpclient.models.PvpConfigModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.services.PvpRestService_;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Localization, key paths and the beacon, with the server's config. */
@RunWith(RobolectricTestRunner.class)
public class PvpUtilsTest {
    private PvpServerStub server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        // Blocks until the config callback fires, so the config is loaded before each test body.
        AppDriver.call(PvpConfigModelCallback.class, PvpConfigModel_.getInstance_(context)::getConfig);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stringsAndDirectionFollowTheLanguage() {
        PvpLocalizationHelper localization = PvpLocalizationHelper_.getInstance_(context);
        assertEquals(Arrays.asList("en", "es"), localization.availableLanguages());
        assertEquals("English", localization.getLanguageName());
        assertEquals("Log Out", localization.localizedString("Log Out"));

        localization.setLanguage("es");
        assertEquals("Cerrar sesión", localization.localizedString("Log Out"));
        // A key with no translation comes back unchanged.
        assertEquals("Not translated", localization.localizedString("Not translated"));
        assertEquals("Español", localization.getLanguageName());
        // Setting the language also changes the locale that PvpHelper reports.
        assertEquals("es", PvpHelper_.getInstance_(context).getCurrentLocale().getLanguage());
        assertFalse(localization.isRtl());

        localization.setLanguage("ar");
        // isRtl follows the language alone, while isRtlEnabled follows the config.
        assertTrue(localization.isRtl());
        assertFalse("the config leaves RTL off", localization.isRtlEnabled());
        assertEquals("ar", localization.getLanguageName());
    }

    @Test
    public void keyPathsReadNestedNavItemValues() {
        List<Map> navMenu = (List<Map>) PvpHelper_.getInstance_(context).getConfig().mobile.get("navMenu");
        Map live = navMenu.get(3);
        // A dotted path walks one map per segment: first mediaTypeTitles, then live inside it.
        assertEquals("Live", PvpMapHelper.getValueForKeyPath(live, "mediaTypeTitles.live", "x"));
        assertEquals("VOD", PvpMapHelper.getValueForKeyPath(navMenu.get(0), "mediaTypeTitles.entry", "VOD"));
        // Once a segment lands on a value that is not a map, the default x is returned.
        assertEquals("through a text", "x", PvpMapHelper.getValueForKeyPath(live, "label.live", "x"));
    }

    @Test
    public void beaconRefusedForAnAccountPlayingElsewhereIsBroadcast() {
        // The beacon needs a logged-in token, so the test logs in first and checks the name of the
        // callback method that fired.
        assertEquals("tokenRequestSuccess", AppDriver.call(PvpTokenModelCallback.class,
                cb -> PvpTokenModel_.getInstance_(context).getToken(new PvpLogin("demo@example.com", "password123"), cb))[0]);
        // This is an array so the receiver's anonymous class can count into it.
        int[] failed = {0};
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                failed[0]++;
            }
        }, new IntentFilter("BeaconFailedBroadcast"));
        // This second service posts a beacon with udid device-2, while this device's id is
        // device-1, set by startServer.
        PvpRestService_ otherDevice = new PvpRestService_(context);
        otherDevice.setRootUrl(new SharedPreferences_(context).pvpServerBaseUrl().get());
        HashMap<String, String> beacon = new HashMap<>();
        beacon.put("udid", "device-2");
        otherDevice.post("beacon", beacon); // the same account plays on another device

        PvpBeaconHelper_ beacons = PvpBeaconHelper_.getInstance_(context);
        // The server should refuse this device's beacon, and the helper should then broadcast
        // BeaconFailedBroadcast once.
        beacons.start();
        try {
            // waitUntil moves the main looper on, which delivers the broadcast to the receiver
            // while the beacon thread works.
            assertTrue(AppDriver.waitUntil(() -> failed[0] == 1, 10000));
        } finally {
            // Stopped in finally so that a timeout does not leave beacons running into the next
            // test.
            beacons.stop();
        }
    }
}
