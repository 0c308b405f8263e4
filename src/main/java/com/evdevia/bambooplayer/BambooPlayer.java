package com.evdevia.bambooplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLiveEntry;

/**
 * Video view of the play page. Entries and live entries play from their HLS playlist, channels
 * from their hlsUrl, through the platform's VideoView and MediaPlayer. Player events go to the
 * BambooPlayerInterface.
 */
public class BambooPlayer extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    public interface BambooPlayerInterface {
        void onPlayerError();
        void onPlayerStart();
        void onPlayerVideoSizeChanged(int width, int height);
        void onPlayerComplete();
    }

    /** Width / height of the current video; 16:9 until a video reports its size. */
    public static float videoAspectRatio = 16 / 9f;

    private static final int SEEK_STEP_MS = 10000;

    private BambooPlayerInterface playerInterface;

    public BambooPlayer(Context context) {
        this(context, null);
    }

    public BambooPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public void setPlayerInterface(BambooPlayerInterface playerInterface) {
        this.playerInterface = playerInterface;
    }

    public void playEntry(PvpEntry entry) {
        play(getHlsUrl(entry.id));
    }

    public void playLiveEntry(PvpLiveEntry liveEntry) {
        play(getHlsUrl(liveEntry.id));
    }

    public void playChannel(PvpChannel channel) {
        play(channel.hlsUrl);
    }

    /**
     * The configured bambooCdnUrl when set, else the server base URL; e.g. base B and id x give
     * B/api/entry/x/flavors/playlist.m3u8.
     */
    private String getHlsUrl(String entryId) {
        Object bambooCdnUrl = PvpHelper_.getInstance_(getContext()).getConfig().application.get("bambooCdnUrl");
        String base = bambooCdnUrl == null || bambooCdnUrl.toString().length() == 0
                ? new SharedPreferences_(getContext()).pvpServerBaseUrl().get() : bambooCdnUrl.toString();
        return base + "/api/entry/" + entryId + "/flavors/playlist.m3u8";
    }

    private void play(String url) {
        setVideoURI(Uri.parse(url));
        start();
    }

    /** Continues from the paused position. */
    @Override
    public void resume() {
        start();
    }

    public void stop() {
        stopPlayback();
    }

    public void fastForward() {
        seekTo(getCurrentPosition() + SEEK_STEP_MS);
    }

    public void rewind() {
        seekTo(Math.max(0, getCurrentPosition() - SEEK_STEP_MS));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            // Later size changes (e.g. another HLS variant) are reported through this view.
            mp.setOnVideoSizeChangedListener(this);
            onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
        }
        if (playerInterface != null) {
            playerInterface.onPlayerStart();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Also does what VideoView's own size listener, replaced above, did.
        getHolder().setFixedSize(width, height);
        requestLayout();
        videoAspectRatio = (float) width / (float) height;
        if (playerInterface != null) {
            playerInterface.onPlayerVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerInterface != null) {
            playerInterface.onPlayerComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (playerInterface != null) {
            playerInterface.onPlayerError();
        }
        // Handled: VideoView shows no dialog of its own.
        return true;
    }
}
