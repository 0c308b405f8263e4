/*
 * Robolectric tests of the sign-up form opened from the login screen, plus static helpers that the
 * paid-subscription tests import. loginScreen turns on loginRequired in the stub server's config
 * before the splash starts, signUp follows the sign-up button, and fill types all five fields and
 * submits. returnResult carries a finished activity's result back to the activity that started it,
 * which Robolectric does not do by itself. The tests cover a normal registration, client-side
 * validation, guest conversion, the fallback to a registration URL when the platform has no plans,
 * and a server refusal.
 */
package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpserver.PvpServerStub;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BambooRegistrationActivityTest {
    PvpServerStub server;

    @Before public void setUp() { server = AppDriver.startServer(); }
    @After public void tearDown() { server.stop(); }

    /** Splash with login required -> the login screen. */
    static BambooLoginActivity loginScreen(PvpServerStub server) {
        ((ObjectNode) server.config().get("mobile")).put("loginRequired", true);
        // The config is edited before launch so the splash reads loginRequired; 20 s allows for
        // the splash's startup requests.
        return (BambooLoginActivity) AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
    }

    static BambooRegistrationActivity signUp(BambooLoginActivity login) {
        login.sign_up_button.performClick();
        return (BambooRegistrationActivity) AppDriver.follow(login, 5000);
    }

    static void fill(BambooRegistrationActivity reg, String first, String last, String email, String password, String confirm) {
        reg.first_name.setText(first);
        reg.last_name.setText(last);
        reg.email_edit_text.setText(email);
        reg.password.setText(password);
        reg.confirm_password.setText(confirm);
        // Submitting is part of the same call, so callers run or wait afterwards to see the
        // outcome.
        reg.submit_button.performClick();
    }

    /** Hands the result of `started` back to the activity that started it for a result. */
    static void returnResult(Activity caller, Activity started) {
        // The started activity's own intent is passed as the request so that Robolectric can match
        // it to the request code the caller used.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private static boolean red(EditText field) {
        // A field counts as flagged when its background was created from the red_border drawable.
        return shadowOf(field.getBackground()).getCreatedFromResId() == R.drawable.red_border;
    }

    @Test public void signUpRegistersAndTheLoginScreenLogsIn() {
        BambooLoginActivity login = loginScreen(server);
        // Text typed on the login screen is carried into the registration form's email field.
        login.email_edit_text.setText("ann@example.com");
        BambooRegistrationActivity reg = signUp(login);
        assertEquals("ann@example.com", reg.email_edit_text.getText().toString());
        fill(reg, "Ann", "Lee", "ann@example.com", "secret1", "secret1");
        assertTrue(AppDriver.waitUntil(reg::isFinishing, 10000));
        // Result code 1 marks success; the login screen then opens the gallery and stores the
        // session.
        assertEquals(1, shadowOf(reg).getResultCode());
        returnResult(login, reg);
        assertTrue(AppDriver.follow(login, 10000) instanceof BambooGalleryActivity_);
        assertTrue(login.sharedPreferences.isLoggedIn().get());
        assertEquals("ann@example.com", login.helper.getCurrentUser().email);
    }

    @Test public void invalidFieldsAreAllMarkedInOnePassAndNothingIsSent() {
        BambooRegistrationActivity reg = signUp(loginScreen(server));
        // One submit with every field bad: a name that is only a space, an empty name, an email
        // with no domain suffix, and mismatched passwords. All five fields turn red, both messages
        // toast, and the mismatch message comes last.
        fill(reg, " ", "", "ann@example", "secret1", "secret2");
        AppDriver.run(200);
        for (EditText field : new EditText[]{reg.first_name, reg.last_name, reg.email_edit_text, reg.password, reg.confirm_password}) {
            assertTrue(red(field));
        }
        assertTrue(ShadowToast.showedToast("Email address not valid"));
        assertEquals("Passwords don't match", ShadowToast.getTextOfLatestToast());

        // Second pass: valid names and email lose their red, while a five-character password fails
        // the six-character minimum.
        fill(reg, "Ann", "Lee", "ann@example.com", "short", "short");
        AppDriver.run(200);
        assertFalse(red(reg.first_name) || red(reg.last_name) || red(reg.email_edit_text));
        assertTrue(red(reg.password) && red(reg.confirm_password));
        assertEquals("Password must contain at least 6 characters", ShadowToast.getTextOfLatestToast());

        // A trailing space is rejected, and through all three passes the form never closes, starts
        // another screen or keeps its progress bar showing.
        fill(reg, "Ann", "Lee", "ann@example.com", "secret1 ", "secret1 ");
        AppDriver.run(1000);
        assertEquals("Password mustn't contain spaces", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertEquals(View.GONE, reg.registration_progress_bar.getVisibility());
    }

    @Test public void aGuestAccountIsConvertedInsteadOfRegistered() {
        // Without loginRequired the splash lands on the gallery under a guest account whose id is
        // device-1.
        BambooGalleryActivity gallery = (BambooGalleryActivity) AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
        assertEquals("device-1", gallery.helper.getCurrentUser().id);
        // Opening login with true is the path from which sign-up converts the guest account.
        gallery.goToLogin(true);
        BambooLoginActivity login = (BambooLoginActivity) AppDriver.follow(gallery, 5000);
        BambooRegistrationActivity reg = signUp(login);
        fill(reg, "Gus", "Guest", "gus@example.com", "secret1", "secret1");
        assertTrue(AppDriver.waitUntil(reg::isFinishing, 10000));
        // the conversion itself opens the session of the new account
        assertEquals("gus@example.com", reg.helper.getCurrentUser().email);
        // The session now belongs to the new account's id, not the device's.
        assertNotEquals("device-1", reg.helper.getCurrentUser().id);
        returnResult(login, reg);
        assertTrue(AppDriver.waitUntil(login::isFinishing, 10000));
        // Instead of opening the gallery, the login screen finishes with the register-success
        // code.
        assertEquals(BambooLoginActivity.ACTIVITY_RESULT_CODE_REGISTER_SUCCESS, shadowOf(login).getResultCode());
    }

    @SuppressWarnings("unchecked")
    @Test public void theRegistrationUrlScreenShowsWhenThePlatformHasNoPlans() {
        ((ObjectNode) server.config().get("purchases").get("subscriptionPlans")).putArray("Google");
        // Emptying the Google plan list in the server config makes the form give way to a URL
        // screen; its go button starts an ACTION_VIEW intent on the configured address.
        BambooRegistrationActivity reg = signUp(loginScreen(server));
        assertEquals(View.VISIBLE, reg.registration_url_view.getVisibility());
        assertEquals(View.GONE, reg.registration_form_view.getVisibility());
        assertTrue(reg.registration_url_message.getText().toString().endsWith("https://www.example.com/register"));
        reg.findViewById(R.id.registration_url_go_button).performClick();
        Intent browser = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/register", browser.getDataString());

        // an Amazon device looks at the Amazon plans only
        String manufacturer = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        try {
            // With the manufacturer set to Amazon, the empty Google list no longer matters and the
            // form shows; emptying the Amazon list in the helper's cached config brings the URL
            // screen back.
            assertEquals(View.VISIBLE, AppDriver.launch(BambooRegistrationActivity_.class).registration_form_view.getVisibility());
            ((Map<String, Object>) reg.helper.getConfig().purchases.get("subscriptionPlans")).put("Amazon", new ArrayList<>());
            assertEquals(View.VISIBLE, AppDriver.launch(BambooRegistrationActivity_.class).registration_url_view.getVisibility());
        } finally {
            // Restored in finally because this class's tearDown does not reset the manufacturer.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    @Test public void aTakenEmailFailsTheRegistration() {
        BambooRegistrationActivity reg = signUp(loginScreen(server));
        // The stub server already knows this email, so registration fails; the toast appears, the
        // form stays open and progress is hidden.
        fill(reg, "Dee", "Mo", "demo@example.com", "secret1", "secret1");
        assertTrue(AppDriver.waitUntil(() -> "Registration Failed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        AppDriver.run(200);
        assertFalse(reg.isFinishing());
        assertEquals(View.GONE, reg.registration_progress_bar.getVisibility());
    }
}
