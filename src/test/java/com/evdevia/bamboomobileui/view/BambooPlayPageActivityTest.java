/*
 * Robolectric tests of the play page, reached the way a user reaches it: the splash leads to the
 * gallery, a card is found by its visible text and clicked, and the page that opens is followed.
 * The helpers search the decor view tree for text, scroll card rows sideways until the card
 * appears, wait for dialogs containing given text, and wait for the player's video URI to become
 * the stub server's HLS playlist for an entry id. The tests cover free, live and channel entries,
 * country blocking, package purchases, a beacon from another device, the still-watching prompt,
 * and background/foreground broadcasts. tearDown restores the server, test purchases and
 * Build.MANUFACTURER, which some tests overwrite.
 */
package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevia.bamboobilling.iab_utils.IabHelper;
import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpserver.PvpServerStub;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play page as the gallery opens it: a card's click puts its item in uiUtils and starts the
 * page. A phone screen tall enough to show the page's list under the details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BambooPlayPageActivityTest {
    PvpServerStub server;
    /**
     * Captured when the test instance is built, before a test overrides the static field.
     */
    String manufacturer = Build.MANUFACTURER;

    @Before public void setUp() { server = AppDriver.startServer(); }

    @After public void tearDown() {
        server.stop();
        IabHelper.clearTestPurchases();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null if nothing in the subtree matches. The loop condition checks for ViewGroup on each
     * pass, so leaf views skip the loop.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Scrolls every row of cards on to its end, as a user looking for a card would. */
    static boolean scrollRows(View v) {
        // A 5000 px sideways scroll is meant to reach the end of a row; it rebinds cards, so later
        // searches can find cards that were off screen.
        if (v instanceof RecyclerView) v.scrollBy(5000, 0);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) scrollRows(((ViewGroup) v).getChildAt(i));
        // Always returns false, so when it is placed after || in a waitUntil condition it scrolls
        // as a side effect without ever ending the wait.
        return false;
    }

    /** Clicks the card that shows the name. */
    static void click(Activity a, String name) {
        View[] v = new View[1];
        View root = a.getWindow().getDecorView();
        // Each poll searches first and scrolls only when the name is missing; the name is the
        // assertion message, so a failure says which card was not found.
        assertTrue(name, AppDriver.waitUntil(() -> (v[0] = byText(root, name)) != null || scrollRows(root), 15000));
        while (v[0].getId() != R.id.wrapper_layout) v[0] = (View) v[0].getParent();
        v[0].performClick();
    }

    static BambooGalleryActivity gallery(int navItem) {
        // The 20 s limit allows for the startup requests the splash makes to the stub server
        // before the gallery opens.
        BambooGalleryActivity g = (BambooGalleryActivity) AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
        // With 0 the default section is kept; any other value picks a drawer entry by position,
        // with a null view. The tests use 2 for channels and 3 for live entries.
        if (navItem > 0) g.main_activity_drawer_listview.performItemClick(null, navItem, navItem);
        return g;
    }

    static BambooPlayPageActivity_ open(Activity gallery, String name) {
        click(gallery, name);
        BambooPlayPageActivity_ page = (BambooPlayPageActivity_) AppDriver.follow(gallery, 5000);
        // A short run lets the page's first requests settle before the tests assert on it.
        AppDriver.run(300);
        return page;
    }

    String hls(String id) {
        // The URI the player should receive for an entry on the local stub server's port; for
        // example, id e1 gives the playlist path under /api/entry/e1/flavors.
        return "http://127.0.0.1:" + server.port() + "/api/entry/" + id + "/flavors/playlist.m3u8";
    }

    static String playing(BambooPlayPageActivity page) {
        // Null until the page hands a URI to its video view.
        return shadowOf(page.player).getVideoURIString();
    }

    /** Waits until the page's player has the entry's HLS playlist. */
    void plays(BambooPlayPageActivity page, String id) {
        assertTrue(id, AppDriver.waitUntil(() -> hls(id).equals(playing(page)), 10000));
    }

    /** Waits for a dialog that shows the text, and returns it. */
    static Dialog dialog(String text) {
        // A dialog counts only when it is the latest one, is showing, and contains the text
        // somewhere in its window's views.
        assertTrue(text, AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        // 300 ms lets the button's handler, and any finish it triggers, run.
        AppDriver.run(300);
    }

    @Test public void freeEntryFromGalleryPlaysAtOnce() {
        // Section 0 holds this free entry's card; its playlist reaches the player with no dialog
        // in between.
        BambooPlayPageActivity_ page = open(gallery(0), "Mountain Run");
        plays(page, "e1");
        assertEquals("Mountain Run", page.entry_title.getText().toString());
        assertEquals("1:30:00", page.entry_duration.getText().toString());
        assertEquals("Action", page.entry_category_text.getText().toString());
    }

    @Test public void liveEntryAndChannelDetailsAndSwitchingFromTheList() {
        BambooGalleryActivity gallery = gallery(3);
        BambooPlayPageActivity_ live = open(gallery, "Morning News");
        plays(live, "l1");
        // Live entries hide the duration field.
        assertEquals(View.GONE, live.entry_duration.getVisibility());
        live.finish();

        // Drawer position 2 switches the same gallery to the channels section before the next card
        // is opened.
        gallery.main_activity_drawer_listview.performItemClick(null, 2, 2);
        BambooPlayPageActivity_ page = open(gallery, "Evdevia One");
        plays(page, "ch1");
        assertEquals("Films around the clock.", page.entry_desc.getText().toString());
        // Channels show a description but hide the category.
        assertEquals(View.GONE, page.entry_category_text.getVisibility());

        // A card picked from the page's own list switches the same page object to the new channel,
        // so the old page reference is checked again.
        click(page, "Evdevia Nature");
        AppDriver.run(300);
        plays(page, "ch2");
        assertEquals("Evdevia Nature", page.entry_title.getText().toString());
    }

    @Test public void blockedCountryShowsDialogButAdminPlays() {
        ((ObjectNode) server.config().get("application")).putArray("allowedCountries").add("CA");
        // With only CA allowed, the test expects this device to be blocked: accepting the dialog
        // closes the page without any URI ever reaching the player.
        BambooGalleryActivity gallery = gallery(0);
        BambooPlayPageActivity_ page = open(gallery, "Mountain Run");
        press(dialog("Country Blocked"), DialogInterface.BUTTON_POSITIVE);
        assertNull(playing(page));
        assertTrue(page.isFinishing());

        // Giving the cached current user the adminRole role on the shared helper lifts the block
        // for the next page, which plays e1.
        PvpHelper_.getInstance_(gallery).getCurrentUser().role = "adminRole";
        plays(open(gallery, "Mountain Run"), "e1");
    }

    @Test public void paidEntryPlaysOnlyOncePurchased() {
        BambooGalleryActivity gallery = gallery(0);
        // Picked from the page's list, e3 (package p1) is offered, and the store answers unpaid.
        BambooPlayPageActivity_ page = open(gallery, "Mountain Run");
        click(page, "Laugh Lines");
        // Subscribe is pressed but the store never answers, so after 2.5 s the page is finishing
        // and its player still holds e1 from before.
        subscribeOffer(page).subscribe_button.performClick();
        AppDriver.run(2500);
        assertTrue(page.isFinishing());
        assertEquals(hls("e1"), playing(page));

        page = open(gallery, "Laugh Lines");
        subscribeOffer(page).subscribe_button.performClick();
        // A paid answer for package_p1 under the product list's request code unlocks e3 on the
        // open page, which stays running.
        AppDriver.storeAnswersPaid(BambooProductListFragment.ACTIVITY_REQUEST_CODE_PURCHASE, "package_p1");
        plays(page, "e3");
        assertFalse(page.isFinishing());

        // Recorded on the server: the next visit plays at once.
        page = open(gallery, "Laugh Lines");
        plays(page, "e3");
        // No popup fragment on this visit means no purchase offer was shown.
        assertNull(page.getSupportFragmentManager().findFragmentByTag("BambooPopupFragment"));
    }

    @Test public void onAmazonThePurchaseDialogOffersTheAmazonStoresProducts() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        BambooPlayPageActivity_ page = open(gallery(0), "Laugh Lines");
        BambooPurchaseFragment[] f = new BambooPurchaseFragment[1];
        // Waits until the purchase popup, its product-list fragment and that fragment's list view
        // all exist, because the store's products are put into that list.
        assertTrue(AppDriver.waitUntil(() -> (f[0] = (BambooPurchaseFragment) page.getSupportFragmentManager().findFragmentByTag("BambooPopupFragment")) != null
                && f[0].productListFragment != null && f[0].productListFragment.product_list_listview != null, 10000));
        AppDriver.run(300);
        // The store's answers come through the SDK's receiver, which the manifest declares.
        assertEquals("com.amazon.device.iap.ResponseReceiver", page.getPackageManager()
                .queryBroadcastReceivers(new Intent("com.amazon.inapp.purchasing.NOTIFY"), 0).get(0).activityInfo.name);
        // Once the store offers its monthly plan, the list holds one product and the subscribe
        // button shows that product's price.
        AppDriver.amazonStoreOffersMonthlyPlan();
        assertEquals(1, f[0].productListFragment.product_list_listview.getCount());
        assertEquals(View.VISIBLE, f[0].subscribe_button.getVisibility());
        assertEquals("SUBSCRIBE ($5.99)", f[0].subscribe_button.getText().toString());
    }

    /** The purchase dialog, once it offers the package's product. */
    static BambooPurchaseFragment subscribeOffer(BambooPlayPageActivity page) {
        BambooPurchaseFragment[] f = new BambooPurchaseFragment[1];
        assertTrue(AppDriver.waitUntil(() -> (f[0] = (BambooPurchaseFragment) page.getSupportFragmentManager()
                .findFragmentByTag("BambooPopupFragment")) != null && f[0].subscribe_button.getVisibility() == View.VISIBLE, 10000));
        // $4.99 is the price for package p1, and the "Package" label shows that the offer is for a
        // package rather than a single entry.
        assertEquals("SUBSCRIBE ($4.99)", f[0].subscribe_button.getText().toString());
        assertNotNull(byText(f[0].getView(), "Package"));
        return f[0];
    }

    @Test public void beaconFromAnotherDeviceInterruptsPlayback() throws Exception {
        BambooGalleryActivity gallery = gallery(0);
        // Posts a beacon as the same account, using the gallery's stored token, reporting another
        // device id playing e1 before this device opens that entry.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/beacon").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer " + new SharedPreferences_(gallery).token().get());
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"udid\": \"device-2\", \"entryId\": \"e1\"}".getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode()); // the same account plays on device-2

        BambooPlayPageActivity_ page = open(gallery, "Mountain Run");
        Dialog alert = dialog("Playback was interrupted because your account is in use on another device.");
        // While the interruption alert is up, the player is paused rather than stopped.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(page.player).getCurrentVideoState());
        press(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
    }

    @Test public void stillWatchingDialogForChannels() {
        ((ObjectNode) server.config().get("mobile")).put("stillWatchingDialogDelay", 500);
        // A 500 ms delay makes the prompt appear well within dialog()'s 10 s wait.
        BambooPlayPageActivity_ page = open(gallery(2), "Evdevia One");
        // Robolectric's VideoView never prepares on its own, so the prepared callback is fired by
        // hand to start playback.
        shadowOf(page.player).getOnPreparedListener().onPrepared(null);
        press(dialog("Are you still watching?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ShadowVideoView.START, shadowOf(page.player).getCurrentVideoState());
        // Clearing the recorded dialogs makes dialog() wait for the next prompt instead of
        // matching the one just answered; choosing to continue lets the prompt come back.
        ShadowDialog.reset();
        press(dialog("Are you still watching?"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.isFinishing());
    }

    @Test public void backgroundStopsAndForegroundChecksAgain() {
        BambooPlayPageActivity_ page = open(gallery(0), "Mountain Run");
        // The page listens for these plain-string broadcast actions: background stops the player
        // and foreground starts it again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("PvpAppBackgroundNotification"));
        AppDriver.run(300);
        assertEquals(ShadowVideoView.STOP, shadowOf(page.player).getCurrentVideoState());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("PvpAppForegroundNotification"));
        AppDriver.run(300);
        assertEquals(ShadowVideoView.START, shadowOf(page.player).getCurrentVideoState());
    }
}
