/*
 * Plays the video whose URL comes in the intent's VIDEO_ID extra in a VideoView, with a progress
 * spinner until the player is prepared. Server-died errors restart playback a limited number of
 * times, and other errors close the activity. When a serialized channel is passed as well, its
 * schedule is requested, the unfinished items are handed to the overlay fragment, and the MENU key
 * slides that overlay in and out.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpChannelModel;
import com.evdevia.pvpclient.models.PvpChannelModelCallback;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpChannel;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_bamboo_player)
public class BambooPlayerActivity extends AppCompatActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, PvpChannelModelCallback {
    /**
     * Intent extra key whose string value startVideo parses as the video URL.
     */
    public static final String VIDEO_ID = "video_id";
    @ViewById
    ProgressBar player_progress_bar;
    @ViewById
    RelativeLayout activity_player_main_layout;
    @ViewById
    FrameLayout player_overlay_container;
    @ViewById(R.id.video_view)
    VideoView videoView;
    @Bean
    PvpChannelModel channelModel;

    @Bean
    PvpHelper pvpHelper;

    private BambooPlayerOverlayFragment playerOverlayFragment;

    private int position = 0;
    /**
     * Counts restarts made by onError. It is never reset, so there are at most three during the
     * activity's life.
     */
    private int retryCounter = 0;
    /**
     * Set when the overlay is added, and cleared only after the slide-out animation has finished.
     */
    private boolean isOverlayShowing = false;

    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<PvpChannelScheduleItem>();

    /**
     * Non-null only when the starting intent carried a "channel" extra; the overlay toggle in
     * dispatchKeyEvent depends on it.
     */
    private PvpChannel channel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @AfterViews
    void initActivity() {
        activity_player_main_layout.setBackgroundColor(Color.parseColor(pvpHelper.getBackgroundColorHexString()));
        player_progress_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor(pvpHelper.getPrimaryColorHexString()), PorterDuff.Mode.MULTIPLY);

        // The spinner stays up until onPrepared or the final onError hides it.
        showProgress();

        startVideo();

        playerOverlayFragment = BambooPlayerOverlayFragment.newInstance();
    }

    @UiThread
    void displayOverlayFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The same slide-up and slide-down pair serves the enter, exit, pop-enter and pop-exit
        // animations.
        ft.setCustomAnimations(R.anim.trans_slide_in_up, R.anim.trans_slide_out_down, R.anim.trans_slide_in_up, R.anim.trans_slide_out_down);

        ft.add(R.id.player_overlay_container, playerOverlayFragment);
        ft.commit();
        player_overlay_container.requestFocus();
        isOverlayShowing = true;

    }

    @UiThread
    void removeOverlayFragment() {
        // Slides the container out at the system short animation duration before the fragment is
        // removed.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.trans_slide_out_down);
        animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment is removed only once the slide has ended, so the animation plays
                // over its visible content.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(playerOverlayFragment);
                ft.commit();

                isOverlayShowing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        player_overlay_container.startAnimation(animation);
    }

    public void startVideo() {
        try {
            Intent intent = getIntent();
            // If the extras are missing or lack the key, the exception is caught below. No URI is
            // set and the spinner keeps showing.
            String videoUrl = intent.getExtras().getString(VIDEO_ID);

            // Below Lollipop, the https scheme is swapped for http before parsing.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                videoUrl = videoUrl.replace("https://", "http://");
            }

            Uri video = Uri.parse(videoUrl);
            videoView.setVideoURI(video);

            this.channel = (PvpChannel) intent.getSerializableExtra("channel");

            if (this.channel != null)
                channelModel.getScheduleForChannel(this.channel, this);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        videoView.requestFocus();

        // Listeners are registered on every call, including restarts made by onError.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                hideProgress();
                videoView.start();
            }
        });

        videoView.setOnErrorListener(this);
        // The info listener is only set on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(this);
        }

    }

    /**
     * true forces the window out of fullscreen. false sets FULLSCREEN and, through the mask,
     * clears FORCE_NOT_FULLSCREEN.
     */
    public void toggleBars(boolean showFlag) {
        if (showFlag) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Counter values 0, 1 and 2 allow a restart after a server-died error. A fourth error,
        // with the counter at 3, ends playback. Other error kinds close the activity at once.
        if (retryCounter < 3) {
            retryCounter++;
            if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                videoView.stopPlayback();
                startVideo();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot play video", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            hideProgress();
            Toast.makeText(getApplicationContext(), "Cannot play video", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Every info event is reported as handled, with no action taken.
        return true;
    }

    void showProgress() {
        player_progress_bar.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        player_progress_bar.setVisibility(View.GONE);
    }

    boolean isProgressShowing() {
        return player_progress_bar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void channelRequestSuccess(PvpChannel channel) {

    }

    @Override
    public void channelRequestSuccess(ArrayList<PvpChannel> channels) {

    }

    @Override
    public void channelScheduleRequestSuccess(PvpChannel channel) {
        // Keeps only items whose end time is after the server-adjusted now in seconds.
        this.scheduleItems.clear();
        long currentTime = System.currentTimeMillis()/1000 - pvpHelper.getServerTimeOffset();

        List<PvpChannelScheduleItem> scheduleItems = channel.getScheduleItems();

        for (PvpChannelScheduleItem scheduleItem : scheduleItems)

        if (scheduleItem.endTime>currentTime) {
                this.scheduleItems.add(scheduleItem);

        }

        // Only replaces the overlay's list reference. The overlay's adapter reads it when the
        // overlay's views are set up.
        this.playerOverlayFragment.setScheduleItems(this.scheduleItems);

    }

    @Override
    public void channelRequestFail() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on key release while a channel is known; MENU toggles the overlay and is
        // consumed, and every other key goes to the default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_UP:
                if (this.channel != null) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MENU:
                            if (isOverlayShowing) {
                                removeOverlayFragment();
                            } else {
                                displayOverlayFragment();
                            }
                            return true;
                        default:
                            break;
                    }
                }
        }
        return super.dispatchKeyEvent(event);
    }
}
