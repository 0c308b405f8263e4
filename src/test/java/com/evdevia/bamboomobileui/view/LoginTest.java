/*
 * Launches the splash screen with login required in the served config and drives the login screen
 * that it opens. The tests check a successful login, entries refused on the device without a
 * request, a saved wrong password tried on its own and then cleared, the modal login opened from
 * the gallery drawer, and the forgot-password popup. Outcomes are read from saved preferences,
 * Robolectric's toast and activity shadows, and the Answers events, which setUp clears.
 */
package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEvent;
import com.crashlytics.android.answers.LoginEvent;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the login screen and its forgot-password popup. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The same text is shown for a badly formed entry and for a password refused by the server.
     */
    static final String REFUSED = "Incorrect Username/Password.\nPlease try again.";
    PvpServerStub server;

    @Before public void setUp() {
        server = AppDriver.startServer();
        // Cleared so that loggedSuccess reads an event from this test only.
        Answers.getInstance().clearEvents();
    }

    @After public void tearDown() { server.stop(); }

    /** The login screen as the launcher opens it when login is required and nothing is saved. */
    private BambooLoginActivity_ loginScreen() {
        ((ObjectNode) server.config().get("mobile")).put("loginRequired", true);
        // With loginRequired set before the launch and nothing saved, the splash screen starts the
        // login screen, which follow returns.
        return (BambooLoginActivity_) AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
    }

    private static void type(BambooLoginActivity_ login, String email, String password) {
        // Fills in the activity's own fields and then presses the login button.
        login.email_edit_text.setText(email);
        login.password_edit_text.setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private static Object loggedSuccess() {
        // Takes the first recorded event, which must be a LoginEvent, and returns its success
        // attribute, so callers compare it against boxed true or false.
        AnswersEvent<?> event = Answers.getInstance().events().get(0);
        assertTrue(event instanceof LoginEvent);
        return event.getAttributes().get("success");
    }

    @Test public void logInWithEmailAndPasswordOpensGallery() {
        BambooLoginActivity_ login = loginScreen();
        type(login, "demo@example.com", "password123");
        Activity gallery = AppDriver.follow(login, 20000);
        assertEquals(BambooGalleryActivity_.class, gallery.getClass());
        // A successful login saves both the logged-in flag and the user id.
        SharedPreferences_ prefs = new SharedPreferences_(login);
        assertTrue(prefs.isLoggedIn().get());
        assertEquals("demo@example.com", prefs.loggedInUserId().get());
        assertEquals(true, loggedSuccess());
    }

    @Test public void badEmailOrShortPasswordToastsWithoutAskingServer() {
        BambooLoginActivity_ login = loginScreen();
        // An email without an at sign, and then a five-character password, are each refused with a
        // toast. Neither records an Answers event or starts an activity, so no request was made.
        type(login, "demo.example.com", "password123");
        AppDriver.run(1500);
        assertEquals(1, ShadowToast.shownToastCount());
        type(login, "demo@example.com", "pass1");
        AppDriver.run(1500);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        assertTrue(Answers.getInstance().events().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test public void savedWrongPasswordLogsInByItselfThenToastsAndIsCleared() {
        // loginScreen supplies the context for the preferences. Once the wrong password is saved,
        // a new login screen is launched so it reads that pair.
        SharedPreferences_ prefs = new SharedPreferences_(loginScreen());
        prefs.edit().loggedInUserId().put("demo@example.com").loggedInUserPass().put("wrongpass").apply();
        BambooLoginActivity_ login = AppDriver.launch(BambooLoginActivity_.class);
        // The new screen tries the saved pair by itself. The refusal shows the toast, records a
        // failed login event and empties both saved values.
        assertTrue(AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        assertEquals(false, loggedSuccess());
        assertEquals("", prefs.loggedInUserId().get());
        assertEquals("", prefs.loggedInUserPass().get());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test public void loginModalFromGalleryDrawerReturnsResultToGallery() {
        Activity gallery = AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
        gallery.findViewById(R.id.main_activity_drawer_login_container).performClick();
        // Opened from the drawer, login carries the loginModal action. On success it finishes with
        // the register-success result code instead of starting an activity, and the gallery's
        // label turns to Log Out.
        BambooLoginActivity_ login = (BambooLoginActivity_) AppDriver.follow(gallery, 5000);
        assertEquals("loginModal", login.getIntent().getAction());
        type(login, "demo@example.com", "password123");
        assertTrue(AppDriver.waitUntil(login::isFinishing, 10000));
        assertEquals(BambooLoginActivity.ACTIVITY_RESULT_CODE_REGISTER_SUCCESS, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        AppDriver.run(500);
        TextView loginLabel = gallery.findViewById(R.id.main_activity_drawer_login_label);
        assertEquals("Log Out", loginLabel.getText().toString());
    }

    @Test public void forgotPasswordOpensPopupOnConfiguredUrl() {
        BambooLoginActivity_ login = loginScreen();
        login.findViewById(R.id.forgot_password_button).performClick();
        AppDriver.run(500);
        // The popup fragment is found by its tag, and its web view has loaded the forgot-password
        // address taken from the config.
        BambooPopupFragment popup = (BambooPopupFragment) login.getSupportFragmentManager().findFragmentByTag("BambooPopupFragment");
        assertEquals("https://www.example.com/forgot-password", shadowOf(popup.bamboo_popup_web_view).getLastLoadedUrl());
    }
}
