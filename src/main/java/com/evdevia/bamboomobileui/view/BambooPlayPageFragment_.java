/*
 * Fills in a play-page fragment's helpers and view fields around the fragment lifecycle. onCreate
 * registers this instance on its own notifier while init_ takes the helpers from the host
 * activity. onCreateView keeps the root view, onViewCreated fires the notifier, and onViewChanged
 * then looks up eleven views in that root and calls afterViews. onDestroyView drops the root and
 * all eleven view fields, and updateChannelScheduleItem is rerouted through a main-looper Handler.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpChannelModel_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooPlayPageFragment_ extends BambooPlayPageFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before that runs and after onDestroyView, and
     * findViewById returns null in both cases.
     */
    private View contentView_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups made outside the view's lifetime, for example from a late callback, return null
        // here instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; the default layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself; container only supplies layout parameters.
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_play_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and each view field after super.onDestroyView releases the destroyed
        // hierarchy while the fragment instance lives on; onViewChanged binds them again if a new
        // view is created.
        contentView_ = null;
        entry_type_text = null;
        entry_type_icon = null;
        entry_type_live_now_indicator = null;
        entry_type_container = null;
        play_page_fragment_now_container = null;
        entry_time_text = null;
        channel_schedule_recycler_view = null;
        entryTitle = null;
        gradientOverlay = null;
        entryDesc = null;
        entryBackground = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fragment is attached to its activity before onCreate, so getActivity() is the host
        // here and serves as the context for each helper.
        channelModel = PvpChannelModel_.getInstance_(getActivity());
        pvpLocalizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        helper = PvpHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, so binding and afterViews happen once the inherited
        // onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Unchecked casts: a missing id leaves the field null, and a view of another type throws
        // ClassCastException.
        entry_type_text = (TextView) hasViews.findViewById(R.id.entry_type_text);
        entry_type_icon = (ImageView) hasViews.findViewById(R.id.entry_type_icon);
        entry_type_live_now_indicator = (TextView) hasViews.findViewById(R.id.entry_type_live_now_indicator);
        entry_type_container = (RelativeLayout) hasViews.findViewById(R.id.entry_type_container);
        play_page_fragment_now_container = (RelativeLayout) hasViews.findViewById(R.id.play_page_fragment_now_container);
        entry_time_text = (TextView) hasViews.findViewById(R.id.entry_time_text);
        channel_schedule_recycler_view = (RecyclerView) hasViews.findViewById(R.id.channel_schedule_recycler_view);
        entryTitle = (TextView) hasViews.findViewById(R.id.entry_title);
        gradientOverlay = (FrameLayout) hasViews.findViewById(R.id.gradient_overlay);
        entryDesc = (TextView) hasViews.findViewById(R.id.entry_desc);
        entryBackground = (ImageView) hasViews.findViewById(R.id.entry_background);
        afterViews();
    }

    @Override
    void updateChannelScheduleItem() {
        // Posted rather than run inline, so the update runs on the UI thread; if the view was
        // destroyed in between, the inherited body sees the nulled fields.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayPageFragment_.super.updateChannelScheduleItem();
            }
        });
    }

}
