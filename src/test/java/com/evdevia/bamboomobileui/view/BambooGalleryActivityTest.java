package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpCategoryModelCallback;
import com.evdevia.pvpclient.models.PvpCategoryModel_;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpserver.PvpServerStub;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BambooGalleryActivityTest {
    PvpServerStub server;

    /**
     * Clears the recorded Answers events so the search test counts only the events of its own
     * test.
     */
    @Before public void setUp() { server = AppDriver.startServer(); Answers.getInstance().clearEvents(); }
    @After public void tearDown() { server.stop(); }

    /** The gallery as the app reaches it from the splash, with its first content on screen. */
    static BambooGalleryActivity gallery() {
        // Waits up to 20 s for the splash to start the next activity, and the cast expects that
        // activity to be the gallery.
        BambooGalleryActivity g = (BambooGalleryActivity) AppDriver.follow(AppDriver.launch(BambooSplashScreenActivity_.class), 20000);
        assertTrue(AppDriver.waitUntil(() -> !names(g).isEmpty(), 10000));
        return g;
    }

    /** Texts of the shown text views under view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown views with non-empty text count. The depth-first walk gives the layout's
        // order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Names on the entry cards in the content pane (phones hide channel names on the card). */
    static List<String> names(Activity g) {
        return names(g.findViewById(R.id.vod_fragment));
    }

    static List<String> names(View view) {
        List<String> out = new ArrayList<>();
        if (view.getId() == R.id.entry_name) out.add(((TextView) view).getText().toString());
        // A matching view is counted whatever its own visibility. Only the children of a
        // non-visible view are skipped.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(names(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The card (or row button) showing text in the content pane. */
    static View card(Activity g, String text) {
        List<View> found = new ArrayList<>();
        // The double cast is needed because findViewsWithText takes an ArrayList<View>, and found
        // is one.
        g.findViewById(R.id.vod_fragment).findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match in tree order, then climbs the parents to the enclosing card
        // wrapper or More button.
        View card = found.get(0);
        while (card.getId() != R.id.wrapper_layout && card.getId() != R.id.category_more_btn) card = (View) card.getParent();
        return card;
    }

    static void navTo(Activity g, int position) {
        ((ListView) g.findViewById(R.id.main_activity_drawer_listview)).performItemClick(null, position, position);
        // Half a second lets the click's fragment change and the first load start.
        AppDriver.run(500);
    }

    /** Waits (the content loads in the background) until actual gives expected. */
    static void assertSoon(List<String> expected, Supplier<List<String>> actual) {
        // Ignores waitUntil's result, so that on timeout assertEquals reports both lists.
        AppDriver.waitUntil(() -> expected.equals(actual.get()), 10000);
        assertEquals(expected, actual.get());
    }

    @Test public void drawerFollowsNavMenuAndHomeShowsCategoryTree() {
        BambooGalleryActivity g = gallery();
        ListView drawer = g.findViewById(R.id.main_activity_drawer_listview);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            labels.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.main_activity_drawer_list_item_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Home", "Action", "Channels", "Live", "About", "Twitter", "Downloads", "Log Out"), labels);
        View content = g.findViewById(R.id.vod_fragment);
        // Each category row shows its title, a More button and its entries: Movies, then Shows.
        assertEquals(Arrays.asList("Movies", "More", "Mountain Run", "City Lights", "Shows", "More", "Deep Blue", "Forest Days"), texts(content));

        // Clicks the first "More" match, which is the Movies row's, and expects that category's
        // children, Action and Comedy.
        card(g, "More").performClick();
        assertSoon(Arrays.asList("Action", "Mountain Run", "City Lights", "Comedy", "City Lights", "Laugh Lines"), () -> texts(content));
    }

    @Test public void navItemsLoadTheirContent() {
        // Appends a ninth menu item, Comedy, at position 8. The config is edited before the app
        // loads it.
        ObjectNode byCategory = ((ArrayNode) server.config().get("mobile").get("navMenu")).addObject();
        byCategory.put("type", "gallery").put("label", "Comedy").put("value", "4");
        BambooGalleryActivity g = gallery();
        navTo(g, 1);
        assertSoon(Arrays.asList("Mountain Run", "City Lights"), () -> names(g));
        navTo(g, 2);
        assertSoon(Arrays.asList("Evdevia One", "Evdevia Nature"), () -> names(g));
        navTo(g, 3);
        assertSoon(Arrays.asList("Morning News", "Evening Concert"), () -> names(g));
        // Of the two live entries, only one shows the "On Air" label.
        assertEquals(1, texts(g.findViewById(R.id.vod_fragment)).stream().filter("On Air"::equals).count());
        navTo(g, 8);
        assertSoon(Arrays.asList("City Lights", "Laugh Lines"), () -> names(g));
        navTo(g, 4);
        // The About item loads its page into the web view instead of the content list.
        assertEquals("https://www.example.com/about", shadowOf((WebView) g.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test public void aCategoryWithoutEntriesShowsAnEmptyRow() {
        BambooGalleryActivity g = gallery();
        ArrayList<PvpCategory> tree = (ArrayList<PvpCategory>) AppDriver.call(PvpCategoryModelCallback.class,
                cb -> PvpCategoryModel_.getInstance_(g).getCategoryTree("0", cb))[1];
        // The first top-level category loses its entries. The names then come from the second
        // category alone, so the first row shows no cards.
        tree.get(0).entries = null;
        g.showEntriesByCategory(tree, false);
        assertSoon(Arrays.asList("Deep Blue", "Forest Days"), () -> names(g));
    }

    @Test public void theContentComesBackWhenTheSystemRecreatesTheGallery() {
        BambooGalleryActivity g = gallery();
        Bundle state = new Bundle();
        g.onSaveInstanceState(state);
        Parcel parcel = Parcel.obtain(); // as kept for a process the system ends
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads the state from its start.
        parcel.setDataPosition(0);
        Bundle saved = Bundle.CREATOR.createFromParcel(parcel);
        synchronized (server) { // the stand-in answers one request at a time: the gallery's own reload waits
            BambooGalleryActivity restored = Robolectric.buildActivity(BambooGalleryActivity_.class, g.getIntent()).setup(saved).get();
            // These names are read while the lock holds back any reload, so they must come from
            // the saved state alone.
            assertEquals(Arrays.asList("Mountain Run", "City Lights", "Deep Blue", "Forest Days"), names(restored));
        }
    }

    @Test public void linkAndOfflineItemsKeepTheContentThatRefreshReloads() {
        BambooGalleryActivity g = gallery();
        navTo(g, 1);
        assertSoon(Arrays.asList("Mountain Run", "City Lights"), () -> names(g));
        navTo(g, 5);
        // The Twitter item opens its link in another app through ACTION_VIEW.
        Intent view = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://twitter.com/example", view.getDataString());
        navTo(g, 6);
        // The Downloads item only shows a toast, and the Action content stays on screen.
        assertEquals("Coming Soon...", ShadowToast.getTextOfLatestToast());

        // Refresh replaces the recycler view, so the appearance of a new one shows that the reload
        // has finished.
        View oldList = g.findViewById(R.id.category_list_recycler_view);
        g.onRefresh();
        assertTrue(AppDriver.waitUntil(() -> g.findViewById(R.id.category_list_recycler_view) != oldList, 10000));
        AppDriver.run(1000);
        // The reload shows Action again, the last content item chosen, not the link or the offline
        // item.
        assertSoon(Arrays.asList("Mountain Run", "City Lights"), () -> names(g));
        assertFalse(((SwipeRefreshLayout) g.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test public void drawerHeaderAndLoginRowFollowLoginState() {
        BambooGalleryActivity g = gallery();
        TextView loginLabel = g.findViewById(R.id.main_activity_drawer_login_label);
        View header = g.findViewById(R.id.main_activity_drawer_user_view);
        assertEquals("Login", loginLabel.getText().toString());
        // INVISIBLE, not GONE, keeps the header's space in the drawer while logged out.
        assertEquals(View.INVISIBLE, header.getVisibility());

        g.findViewById(R.id.main_activity_drawer_login_container).performClick();
        Activity login = AppDriver.follow(g, 5000);
        // The login screen is opened as a modal, which its intent action tells apart.
        assertEquals("loginModal", login.getIntent().getAction());
        ((EditText) login.findViewById(R.id.email_edit_text)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.password_edit_text)).setText("password123");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(AppDriver.waitUntil(login::isFinishing, 10000));
        AppDriver.run(500);
        assertEquals("Log Out", loginLabel.getText().toString());
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Demo Viewer", ((TextView) g.findViewById(R.id.main_activity_drawer_user_name)).getText().toString());
        ImageView avatar = g.findViewById(R.id.main_activity_drawer_user_image);
        // The avatar arrives through a later load, so the test waits for it separately.
        assertTrue(AppDriver.waitUntil(() -> avatar.getDrawable() != null, 5000));

        // Log Out asks for confirmation first, and the positive button logs the user out.
        navTo(g, 7);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(1000);
        assertEquals("Login", loginLabel.getText().toString());
        assertEquals(View.INVISIBLE, header.getVisibility());
    }

    @Test public void tappingAnEntryOpensItsPlayPage() {
        BambooGalleryActivity g = gallery();
        card(g, "City Lights").performClick();
        Activity page = AppDriver.follow(g, 5000);
        assertEquals(BambooPlayPageActivity_.class, page.getClass());
        TextView title = page.findViewById(R.id.entry_title);
        // The play page fills its title after its own request, so the test waits for it.
        assertTrue(AppDriver.waitUntil(() -> title.getText().toString().equals("City Lights"), 5000));
    }

    @Test public void searchIsDebouncedAndEmptyTextClearsResults() {
        BambooGalleryActivity g = gallery();
        SearchView search = (SearchView) ((Toolbar) g.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.toolbar_action_search).getActionView();
        // Expands the collapsed search view so that its text field is shown.
        search.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        EditText field = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The keystrokes are 100 ms of looper time apart. The assertions below expect only the
        // last one, "comedy", to run a search and log an event.
        for (String typed : new String[]{"c", "co", "com", "comedy"}) {
            field.setText(typed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(AppDriver.waitUntil(() -> names(g).equals(Arrays.asList("City Lights", "Laugh Lines")), 10000));
        assertEquals(1, Answers.getInstance().events().size());
        assertEquals("comedy", ((SearchEvent) Answers.getInstance().events().get(0)).getAttributes().get("query"));

        // Clearing the text empties the results without logging another search event.
        field.setText("");
        assertTrue(AppDriver.waitUntil(() -> names(g).isEmpty(), 10000));
        assertEquals(1, Answers.getInstance().events().size());
    }

    /**
     * The television layout shows each category row as its title, a "2 More" card and a single
     * entry card.
     */
    @Test @Config(qualifiers = "television") public void tvCategoryRowOpensChildrenFromItsMoreCard() {
        BambooGalleryActivity g = gallery();
        View content = g.findViewById(R.id.vod_fragment);
        assertEquals(Arrays.asList("Movies", "2 More", "Mountain Run"), texts(content));
        card(g, "2 More").performClick();
        assertSoon(Arrays.asList("Action", "Mountain Run", "City Lights"), () -> texts(content));
    }

    @Test @Config(qualifiers = "television") public void tvMoreCardBesideMediaTypes() {
        ((ObjectNode) server.config().get("mobile").get("navMenu").get(0)).put("showMediaType", true);
        List<String> texts = texts(gallery().findViewById(R.id.vod_fragment));
        assertEquals(Arrays.asList("Movies", "2 More", "VOD"), texts.subList(0, 3));
        assertEquals("Mountain Run", texts.get(4));
    }
}
