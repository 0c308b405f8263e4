/*
 * Runs under a television qualifier at 960 by 540 landscape, so the gallery and play page use
 * their TV layouts. The gallery test moves the focus onto cards it finds by their text. It then
 * checks that the play-page pane beside the grid follows that focus, including a channel's
 * schedule and a schedule reply that arrives too late. The play-page test sends key releases and
 * checks the schedule overlay and the video view. byText, gallery and open come by static import
 * from BambooPlayPageActivityTest.
 */
package com.evdevia.bamboomobileui.view;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpEntryModelCallback;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

import static com.evdevia.bamboomobileui.view.BambooPlayPageActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The TV layout: the gallery's play-page pane, and the play page's keys and schedule overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class BambooTvLayoutTest {
    /**
     * Server for the current test, started in setUp and stopped in tearDown.
     */
    PvpServerStub server;

    @Before public void setUp() { server = AppDriver.startServer(); }
    @After public void tearDown() { server.stop(); }

    /** Moves the focus onto the card that shows the name, as the D-pad does. */
    static void focus(BambooGalleryActivity gallery, String name) {
        // A one-element array lets the polling lambda keep the view it found. The lambda retries
        // until the card's text shows up in the vod fragment.
        View[] v = new View[1];
        assertTrue(name, AppDriver.waitUntil(() -> (v[0] = byText(gallery.vod_fragment, name)) != null, 15000));
        while (v[0].getId() != R.id.wrapper_layout) v[0] = (View) v[0].getParent();
        // requestFocus returns false when the view cannot take focus, so the assertion also proves
        // that the card is focusable.
        assertTrue(v[0].requestFocus());
    }

    @Test public void galleryPaneFollowsTheFocusedCard() {
        BambooGalleryActivity gallery = gallery(0);
        focus(gallery, "City Lights");
        // In the TV layout the play-page pane is part of the gallery itself.
        assertEquals(View.VISIBLE, gallery.play_page_fragment.getVisibility());
        TextView title = (TextView) gallery.play_page_fragment.findViewById(R.id.entry_title);
        assertTrue(AppDriver.waitUntil(() -> "City Lights".contentEquals(title.getText()), 5000));

        // A channel card: the channel's name and what is on now and next.
        gallery.main_activity_drawer_listview.performItemClick(null, 2, 2);
        focus(gallery, "Evdevia Nature");
        RecyclerView schedule = (RecyclerView) gallery.play_page_fragment.findViewById(R.id.channel_schedule_recycler_view);
        // The wait needs both the channel title and at least two schedule rows, because the
        // schedule arrives after the title.
        assertTrue(AppDriver.waitUntil(() -> "Evdevia Nature".contentEquals(title.getText()) && schedule.getChildCount() > 1, 10000));
        // The schedule holds at most three items, and only the first row has its now label shown.
        assertTrue(schedule.getAdapter().getItemCount() <= 3);
        assertEquals(View.VISIBLE, schedule.getChildAt(0).findViewById(R.id.channel_schedule_item_now_label).getVisibility());
        assertEquals(View.GONE, schedule.getChildAt(1).findViewById(R.id.channel_schedule_item_now_label).getVisibility());

        // The focus moves from a channel on to an entry before the channel's schedule comes: it is not shown.
        PvpEntry entry = ((List<PvpEntry>) AppDriver.call(PvpEntryModelCallback.class, cb -> PvpEntryModel_.getInstance_(gallery).getEntries(1, "", cb))[1]).get(0);
        // While the test holds the server's monitor, the schedule request for the newly focused
        // channel cannot be answered. So the entry is selected before that reply comes; once the
        // block ends, the late reply arrives.
        synchronized (server) { // the stand-in answers one request at a time: the schedule waits
            focus(gallery, "Evdevia One");
            gallery.updateSelectedEntry(entry);
        }
        AppDriver.run(1000);
        // A second later the pane still shows the entry's title. Its now container stays at alpha
        // 0, so the late schedule did not replace the entry.
        assertEquals("Mountain Run", title.getText().toString());
        assertEquals(0f, gallery.play_page_fragment.findViewById(R.id.play_page_fragment_now_container).getAlpha(), 0f);
    }

    static void key(BambooPlayPageActivity page, int code) {
        // Only ACTION_UP is sent, so the page must act on the key's release. The run afterwards
        // lets the effect settle before the test checks it.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        AppDriver.run(600);
    }

    static BambooPlayerOverlayFragment overlay(BambooPlayPageActivity page) {
        // Returns the overlay fragment only while it is added, and null once it has been hidden
        // away. The instanceof test also skips null slots in the fragment list.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof BambooPlayerOverlayFragment && f.isAdded()) return (BambooPlayerOverlayFragment) f;
        }
        return null;
    }

    @Test public void playPageKeysAndScheduleOverlay() {
        // On a channel opened from drawer item 2, the play page hides its vod fragment and shows
        // the overlay filled with schedule items.
        BambooPlayPageActivity_ page = open(gallery(2), "Evdevia One");
        assertEquals(View.GONE, page.vod_fragment.getVisibility());
        assertTrue(AppDriver.waitUntil(() -> overlay(page) != null, 5000));
        assertTrue(overlay(page).getScheduleItems().size() > 0);

        // D-pad down closes the overlay, D-pad up brings it back, and menu closes it again.
        key(page, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNull(overlay(page));
        key(page, KeyEvent.KEYCODE_DPAD_UP);
        assertNotNull(overlay(page));
        key(page, KeyEvent.KEYCODE_MENU);
        assertNull(overlay(page));

        // Play/pause toggles between pause and start. Fast forward moves from 0 to 10000 and
        // rewind goes back to 0, a step of 10000 each way.
        key(page, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(page.player).getCurrentVideoState());
        key(page, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(ShadowVideoView.START, shadowOf(page.player).getCurrentVideoState());
        key(page, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(10000, page.player.getCurrentPosition());
        key(page, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(0, page.player.getCurrentPosition());
    }
}
