/*
 * Prepares the player screen by setting the channel model and helper, then binding the progress
 * bar, main layout, overlay container and VideoView before initActivity runs. The notifier swap in
 * onCreate makes this instance the listener that the final setContentView fires, and any later
 * setContentView call repeats the binding. The two overlay methods share one main-looper Handler,
 * so a display posted before a remove runs first.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans before the activity is created, then sets the layout, binds the views and runs
 * initActivity. Showing and hiding the schedule overlay is posted to the main thread.
 */
public final class BambooPlayerActivity_
        extends BambooPlayerActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier returned here is put back once super.onCreate ends, so this instance's
        // notifier only collects the registration made in init_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Placed last in onCreate so that binding and initActivity follow the inherited onCreate.
        setContentView(R.layout.activity_bamboo_player);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        channelModel = PvpChannelModel_.getInstance_(this);
        // Both dependencies are taken with this activity as context and are set before
        // super.onCreate runs.
        pvpHelper = PvpHelper_.getInstance_(this);
    }

    /**
     * HasViews needs a findViewById that returns View; the platform's own has been generic since
     * API 26.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the new views exist when onViewChanged looks
        // them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        player_progress_bar = ((ProgressBar) hasViews.findViewById(R.id.player_progress_bar));
        activity_player_main_layout = ((RelativeLayout) hasViews.findViewById(R.id.activity_player_main_layout));
        player_overlay_container = ((FrameLayout) hasViews.findViewById(R.id.player_overlay_container));
        // Looked up by the video_view id; if the layout lacks it, videoView stays null when
        // initActivity runs.
        videoView = ((VideoView) hasViews.findViewById(R.id.video_view));
        initActivity();
    }

    @Override
    void displayOverlayFragment() {
        // Deferred to the main looper, so this returns before the overlay is shown.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayerActivity_.super.displayOverlayFragment();
            }
        });
    }

    @Override
    void removeOverlayFragment() {
        // Queued on the same Handler as displayOverlayFragment, so back-to-back display and remove
        // calls keep their order.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayerActivity_.super.removeOverlayFragment();
            }
        });
    }

}
