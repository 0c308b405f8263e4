/*
 * Robolectric tests of the full-screen player, launched by an explicit intent that carries a
 * playlist URL under VIDEO_ID and, optionally, a PvpChannel under "channel". Playback is driven by
 * firing the shadowed VideoView's prepared and error listeners by hand. The tests then check the
 * progress bar, the video state, the schedule overlay toggled by the menu key, and how many
 * media-server failures the player tolerates before it finishes.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen player as a caller starts it: the URL in "video_id", maybe a "channel". */
@RunWith(RobolectricTestRunner.class)
public class BambooPlayerActivityTest {
    PvpServerStub server;

    @Before public void setUp() { server = AppDriver.startServer(); }
    @After public void tearDown() { server.stop(); }

    /**
     * Every launch points at channel ch1's playlist on the stub server; only the channel extra
     * varies.
     */
    BambooPlayerActivity_ play(PvpChannel channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BambooPlayerActivity_.class)
                .putExtra(BambooPlayerActivity.VIDEO_ID, "http://127.0.0.1:" + server.port() + "/api/entry/ch1/flavors/playlist.m3u8");
        if (channel != null) intent.putExtra("channel", channel);
        return AppDriver.launch(BambooPlayerActivity_.class, intent);
    }

    /**
     * The overlay counts as shown only while an overlay fragment holds at least one schedule item,
     * so an empty or removed fragment counts as hidden.
     */
    static boolean overlayShown(BambooPlayerActivity player) {
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (f instanceof BambooPlayerOverlayFragment && ((BambooPlayerOverlayFragment) f).getScheduleItems().size() > 0) return true;
        }
        return false;
    }

    @Test public void playsTheUrlAndShowsTheChannelScheduleOnMenu() {
        PvpChannel channel = new PvpChannel();
        // The id map, keyed by $id, is the only channel field the test fills.
        channel._id = new HashMap<>();
        channel._id.put("$id", "c1");
        BambooPlayerActivity_ player = play(channel);
        // The activity must be exported in the manifest so that other apps can start it.
        assertTrue(player.getPackageManager().resolveActivity(new Intent().setClassName("com.evdevia.bamboomobileui",
                BambooPlayerActivity_.class.getName()), 0).activityInfo.exported);
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals("http://127.0.0.1:" + server.port() + "/api/entry/ch1/flavors/playlist.m3u8", video.getVideoURIString());
        // The progress bar stays up until the video reports prepared.
        assertEquals(View.VISIBLE, player.player_progress_bar.getVisibility());
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.player_progress_bar.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        AppDriver.run(1000);
        // The first MENU key-up is consumed and brings up the schedule overlay; the second one
        // hides it.
        assertTrue(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertTrue(AppDriver.waitUntil(() -> overlayShown(player), 5000));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(AppDriver.waitUntil(() -> !overlayShown(player), 5000));
    }

    @Test public void retriesThreeTimesWhenTheMediaServerDies() {
        BambooPlayerActivity_ player = play(null);
        ShadowVideoView video = shadowOf(player.videoView);
        // Each of the first three SERVER_DIED errors is survived: the view is stopped, and
        // preparing again restarts it without finishing the activity.
        for (int i = 0; i < 3; i++) {
            video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
            video.getOnPreparedListener().onPrepared(null);
            assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
            assertFalse(player.isFinishing());
        }
        // The fourth failure ends playback, shows a toast and finishes the activity.
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertTrue(player.isFinishing());
        assertEquals("Cannot play video", ShadowToast.getTextOfLatestToast());

        BambooPlayerActivity_ other = play(null);
        // Any other kind of error, here MEDIA_ERROR_UNKNOWN, finishes the player at once with no
        // retry.
        shadowOf(other.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(other.isFinishing());
    }
}
