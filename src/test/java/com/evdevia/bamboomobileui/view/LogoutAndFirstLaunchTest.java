/*
 * Covers two flows, each against a fresh server. In the first, saved credentials plus login
 * required lead the splash screen into the gallery already logged in; the drawer's confirmed
 * logout then opens the login screen and clears the session. In the second, the first-launch popup
 * shows on the first gallery visit and not on a later one.
 */
package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpserver.PvpServerStub;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: logging out from the gallery's drawer, and the first-launch popup. */
@RunWith(RobolectricTestRunner.class)
public class LogoutAndFirstLaunchTest {
    PvpServerStub server;

    @Before public void setUp() { server = AppDriver.startServer(); }
    @After public void tearDown() { server.stop(); }

    @Test public void savedCredentialsRestoreSessionAndDrawerLogoutReturnsToLogin() {
        ((ObjectNode) server.config().get("mobile")).put("loginRequired", true);
        // The credentials are written before the launch, so the splash screen finds them and logs
        // in by itself.
        SharedPreferences_ prefs = new SharedPreferences_(RuntimeEnvironment.getApplication());
        prefs.edit().loggedInUserId().put("demo@example.com").loggedInUserPass().put("password123").apply();
        Activity gallery = AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
        assertEquals(BambooGalleryActivity_.class, gallery.getClass());
        assertTrue(prefs.isLoggedIn().get());

        gallery.findViewById(R.id.main_activity_drawer_login_container).performClick();
        // For a logged-in user the drawer's login entry shows a confirm dialog, and its positive
        // button logs out.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = AppDriver.follow(gallery, 5000);
        assertEquals(BambooLoginActivity_.class, login.getClass());
        // The token is cleared after the login screen opens, so it is polled. By then the
        // logged-in flag is false and the saved password is empty.
        assertTrue(AppDriver.waitUntil(() -> prefs.token().get().isEmpty(), 5000));
        assertFalse(prefs.isLoggedIn().get());
        assertEquals("", prefs.loggedInUserPass().get());
    }

    @Test public void firstLaunchPopupShowsOnFirstVisitOnly() {
        // The first gallery visit after the splash screen adds the popup with the welcome address
        // from the config.
        BambooGalleryActivity_ gallery = (BambooGalleryActivity_) AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
        AppDriver.run(500);
        BambooPopupFragment popup = (BambooPopupFragment) gallery.getSupportFragmentManager().findFragmentByTag("BambooPopupFragment");
        assertEquals("https://www.example.com/welcome", shadowOf(popup.bamboo_popup_web_view).getLastLoadedUrl());

        // A second gallery launch in the same test adds no popup, so the first visit has been
        // remembered.
        BambooGalleryActivity_ again = AppDriver.launch(BambooGalleryActivity_.class);
        AppDriver.run(500);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("BambooPopupFragment"));
    }
}
