/*
 * Drives the settings screen that opens from the gallery's drawer, against a server that is
 * started before each test and stopped after it. The helpers open the screen, flatten each visible
 * row into its name and value texts, and click a row by its position. Each test then watches those
 * texts change as the account, language and restore-purchases rows act. tearDown also clears the
 * test purchases, so a purchase made in one test does not carry into the next.
 */
package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evdevia.bamboobilling.iab_utils.IabHelper;
import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.evdevia.bamboomobileui.view.BambooGalleryActivityTest.texts;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BambooSettingsFragmentTest {
    /**
     * Server for the current test; restorePurchasesSendsTheStorePurchases reads its private
     * restores map through reflection.
     */
    PvpServerStub server;

    @Before public void setUp() { server = AppDriver.startServer(); }
    @After public void tearDown() {
        server.stop();
        // Needed because restorePurchasesSendsTheStorePurchases records a purchase through
        // IabHelper.
        IabHelper.clearTestPurchases();
    }

    /**
     * Clicks the drawer's settings entry and runs the driver so the settings fragment is in place
     * before rows are read. It returns the gallery activity, which hosts the fragment.
     */
    static Activity settings() {
        Activity g = BambooGalleryActivityTest.gallery();
        g.findViewById(R.id.main_activity_drawer_settings_container).performClick();
        AppDriver.run(1000);
        return g;
    }

    static ListView list(Activity g) {
        // The sticky-header view wraps a plain ListView, and child indexes and item clicks go to
        // that inner list.
        return ((StickyListHeadersListView) g.findViewById(R.id.fragment_settings_listview)).getWrappedList();
    }

    /** Name and value of each settings row. */
    static List<String> rows(Activity g) {
        List<String> out = new ArrayList<>();
        // Only the children that are currently attached are walked. Each row adds every text found
        // under the parent of its name view, so a row adds its name and then its value.
        for (int i = 0; i < list(g).getChildCount(); i++) {
            out.addAll(texts((View) list(g).getChildAt(i).findViewById(R.id.bamboo_settings_list_item_name).getParent()));
        }
        return out;
    }

    static void tapRow(Activity g, int position) {
        // The same number serves as child index, adapter position and item id.
        list(g).performItemClick(list(g).getChildAt(position), position, position);
        AppDriver.run(500);
    }

    @Test public void accountRowLogsInAndOut() {
        Activity g = settings();
        assertEquals("Settings", ((BambooGalleryActivity) g).getSupportActionBar().getTitle());
        // Three rows, each given as a name followed by its value.
        assertEquals(Arrays.asList("Guest", "Login >", "Language", "English >", "Restore Purchases", "Restore >"), rows(g));
        // For a guest, row 0 is the account row, and tapping it opens the login screen with the
        // loginModal action.
        tapRow(g, 0);
        Activity login = AppDriver.follow(g, 5000);
        assertEquals("loginModal", login.getIntent().getAction());
        ((EditText) login.findViewById(R.id.email_edit_text)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("password123");
        login.findViewById(R.id.login_button).performClick();
        // The rows change only after the login request answers, so they are polled. Once logged
        // in, the account row shows the user's name with a log-out value, and an email row follows
        // it.
        assertTrue(AppDriver.waitUntil(() -> rows(g).contains("Log Out >"), 10000));
        assertEquals(Arrays.asList("Demo Viewer", "Log Out >", "Email Address", "demo@example.com"), rows(g).subList(0, 4));

        // For a logged-in user, tapping the account row asks for confirmation first; the positive
        // button logs out, and the row goes back to Login.
        tapRow(g, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitUntil(() -> rows(g).contains("Login >"), 5000));
    }

    @Test public void languageChangeRestartsTheAppInThatLanguage() {
        Activity g = settings();
        // Row 1 is the language row. Item 1 of its dialog list is the language whose labels are
        // checked below.
        tapRow(g, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The inner follow takes the activity started from the gallery; the outer one takes the
        // activity that it starts in turn, which is the relaunched gallery.
        Activity restarted = AppDriver.follow(AppDriver.follow(g, 5000), 20000);
        assertTrue(g.isFinishing());
        AppDriver.run(1000);
        // The drawer of the new gallery is already in the chosen language before settings is
        // opened again.
        assertEquals("Iniciar sesión", ((android.widget.TextView) restarted.findViewById(R.id.main_activity_drawer_login_label)).getText().toString());
        restarted.findViewById(R.id.main_activity_drawer_settings_container).performClick();
        AppDriver.run(1000);
        assertEquals(Arrays.asList("Guest", "Iniciar sesión >", "Language", "Español >"), rows(restarted).subList(0, 4));
        assertEquals("Ajustes", ((BambooGalleryActivity) restarted).getSupportActionBar().getTitle());
    }

    @Test public void restorePurchasesSendsTheStorePurchases() throws Exception {
        Activity g = settings();
        // A purchase flow for package_p1 is begun and then answered as paid, so the store holds
        // one purchase for restore to find.
        BambooUiUtils_.getInstance_(g).getIabHelper().launchPurchaseFlow(g, "package_p1", 1, (result, purchase) -> { });
        AppDriver.storeAnswersPaid(1, "package_p1");
        tapRow(g, 2);
        // restores is private in PvpServerStub and keyed by user id. It is read by reflection and
        // polled until the guest device's key appears, and that key must hold exactly the one
        // product id.
        Field restores = PvpServerStub.class.getDeclaredField("restores");
        restores.setAccessible(true);
        Map<?, ?> byUser = (Map<?, ?>) restores.get(server);
        assertTrue(AppDriver.waitUntil(() -> byUser.containsKey("device-1"), 5000));
        assertEquals(Collections.singletonList("package_p1"), byUser.get("device-1"));
    }
}
