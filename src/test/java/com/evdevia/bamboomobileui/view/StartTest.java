/*
 * Launches the splash screen and checks where it leads. Without login required it opens the
 * gallery as a device guest; with login required and nothing saved it opens the login screen. A
 * newer version code on the server brings an update dialog and starts nothing. A server that fails
 * every request leads to a Server Error dialog after five tries.
 */
package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.app.AlertDialog;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpserver.PvpServerStub;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher screen fetches the config, restores the session and opens the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    PvpServerStub server;

    @Before public void setUp() { server = AppDriver.startServer(); }
    @After public void tearDown() { server.stop(); }

    @Test public void startWithoutLoginRequiredOpensGalleryAsDeviceGuest() {
        // follow returns the activity that the splash screen starts.
        Activity gallery = AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
        assertEquals(BambooGalleryActivity_.class, gallery.getClass());
        SharedPreferences_ prefs = new SharedPreferences_(gallery);
        // A guest is not logged in but still holds a token, and the current user is the device's
        // own id.
        assertFalse(prefs.isLoggedIn().get());
        assertFalse(prefs.token().get().isEmpty());
        assertEquals("device-1", PvpHelper_.getInstance_(gallery).getCurrentUser().id);
    }

    @Test public void configFailingFiveTimesShowsServerError() throws IOException {
        // The port is kept before stopping the usual server, so a JDK HttpServer can bind the same
        // address. That server answers every request with 500 and no body, since -1 means no
        // response body.
        int port = server.port();
        server.stop();
        AtomicInteger calls = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        failing.createContext("/", exchange -> {
            calls.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            Activity splash = AppDriver.launch(BambooSplashScreenActivity_.class);
            // Once the dialog shows, the driver runs a little longer so that any further request
            // would be counted. The count must still be exactly five, and no activity is started.
            assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
            assertEquals("Server Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            AppDriver.run(500);
            assertEquals(5, calls.get());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Stops the failing server even when an assertion fails; 0 means no delay.
            failing.stop(0);
        }
        // A new server is started so that tearDown has a running server to stop.
        server = AppDriver.startServer();
    }

    @Test public void loginRequiredWithNothingSavedOpensLoginScreen() {
        ((ObjectNode) server.config().get("mobile")).put("loginRequired", true);
        Activity next = AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
        assertEquals(BambooLoginActivity_.class, next.getClass());
    }

    @Test public void newerVersionOnServerShowsUpdateDialogInsteadOfGallery() {
        ((ObjectNode) server.config().get("mobile")).put("latestVersionCode", 100000);
        Activity splash = AppDriver.launch(BambooSplashScreenActivity_.class);
        assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Update Available", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        AppDriver.run(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
