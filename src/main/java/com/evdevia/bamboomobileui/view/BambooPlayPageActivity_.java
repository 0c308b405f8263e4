/*
 * Prepares the play page so that its models, helpers and preferences are set and its player,
 * toolbar, overlay and entry detail views are bound before initActivity runs. The notifier swap in
 * onCreate makes this instance the listener, and the final setContentView fires it, so lookups
 * happen only after the layout exists. Twelve inherited UI methods are rerouted through one
 * main-looper Handler. hideStatusBar waits one second; backPressDelayed, retryLoadingVideo and
 * dismissDialodAndStartVideo wait two seconds; the other eight run on a later pass of the main
 * message loop.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.bambooplayer.BambooPlayer;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpBeaconHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans and preferences before the activity is created, then sets the layout, binds
 * the views and runs initActivity. The UI methods are posted to the main thread, some of them
 * after a delay.
 */
public final class BambooPlayPageActivity_
        extends BambooPlayPageActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One Handler serves every rerouted method, so undelayed calls run in the order they were
     * made, while a delayed call can be overtaken by posts made during its wait.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier returned here is restored once super.onCreate ends, so only
        // registrations made in between reach this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the preferences, models and helpers are set when the
        // inherited onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set last, so binding the fifteen view fields and running initActivity follow the
        // inherited onCreate.
        setContentView(R.layout.activity_bamboo_play_page);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Unlike the other dependencies, which come from getInstance_, the preferences wrapper is
        // built here with new, so each activity instance gets its own.
        sharedPreferences = new SharedPreferences_(this);
        tokenModel = PvpTokenModel_.getInstance_(this);
        pvpHelper = PvpHelper_.getInstance_(this);
        localizationHelper = PvpLocalizationHelper_.getInstance_(this);
        entryModel = PvpEntryModel_.getInstance_(this);
        channelModel = PvpChannelModel_.getInstance_(this);
        beaconHelper = PvpBeaconHelper_.getInstance_(this);
        uiUtils = BambooUiUtils_.getInstance_(this);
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
        activity_play_page_layout = ((RelativeLayout) hasViews.findViewById(R.id.activity_play_page_layout));
        main_toolbar = ((Toolbar) hasViews.findViewById(R.id.main_toolbar));
        entry_info = ((LinearLayout) hasViews.findViewById(R.id.entry_info));
        entry_vod_info_container = ((PercentRelativeLayout) hasViews.findViewById(R.id.entry_vod_info_container));
        vod_fragment = ((FrameLayout) hasViews.findViewById(R.id.vod_fragment));
        // The player field is looked up by the bamboo_player id, whose name differs from the
        // field's.
        player = ((BambooPlayer) hasViews.findViewById(R.id.bamboo_player));
        player_overlay_container = ((FrameLayout) hasViews.findViewById(R.id.player_overlay_container));
        video_view_container = ((PercentRelativeLayout) hasViews.findViewById(R.id.video_view_container));
        player_overlay_info_label = ((TextView) hasViews.findViewById(R.id.player_overlay_info_label));
        entry_title = ((TextView) hasViews.findViewById(R.id.entry_title));
        entry_desc = ((TextView) hasViews.findViewById(R.id.entry_desc));
        entry_duration = ((TextView) hasViews.findViewById(R.id.entry_duration));
        entry_duration_title = ((TextView) hasViews.findViewById(R.id.entry_duration_title));
        entry_category_text = ((TextView) hasViews.findViewById(R.id.entry_category_text));
        entry_category_title = ((TextView) hasViews.findViewById(R.id.entry_category_title));
        // Runs after all fifteen lookups, so any of these fields can be used there; an id missing
        // from the layout leaves its field null.
        initActivity();
    }

    @Override
    void showBeaconFailAlert() {
        // Posting moves the alert to the main thread, and a caller on a background thread returns
        // at once.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.showBeaconFailAlert();
            }
        });
    }

    @Override
    void blockByCountry() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.blockByCountry();
            }
        });
    }

    /**
     * startVideo is public, so callers outside this package also go through the main-thread post.
     */
    @Override
    public void startVideo() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.startVideo();
            }
        });
    }

    @Override
    void exitActivity() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.exitActivity();
            }
        });
    }

    @Override
    void hideStatusBar() {
        // Waits 1000 ms before the inherited hideStatusBar runs; each call schedules its own run.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.hideStatusBar();
            }
        }, 1000L);
    }

    @Override
    void readdPlayer(final PercentRelativeLayout.LayoutParams params) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.readdPlayer(params);
            }
        });
    }

    @Override
    void displayOverlayFragment() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.displayOverlayFragment();
            }
        });
    }

    @Override
    void removeOverlayFragment() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.removeOverlayFragment();
            }
        });
    }

    @Override
    void showStillWatchingDialog() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.showStillWatchingDialog();
            }
        });
    }

    @Override
    void backPressDelayed() {
        // The inherited back-press handling runs 2000 ms after this call.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.backPressDelayed();
            }
        }, 2000L);
    }

    @Override
    void retryLoadingVideo() {
        // Each call schedules its own retry 2000 ms later, so repeated calls lead to repeated
        // retries.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.retryLoadingVideo();
            }
        }, 2000L);
    }

    @Override
    void dismissDialodAndStartVideo() {
        // Also waits 2000 ms, counted from this call rather than from any earlier post.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageActivity_.super.dismissDialodAndStartVideo();
            }
        }, 2000L);
    }

}
