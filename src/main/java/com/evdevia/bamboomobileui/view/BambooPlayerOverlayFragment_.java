/*
 * Backs the player's schedule overlay fragment. onCreate takes the helper from the host activity,
 * and onCreateView keeps the root view so findViewById can search it. onViewChanged binds the
 * schedule RecyclerView before afterViews runs. updateAdapterContent hands the list to the
 * inherited method on the main thread, and onDestroyView clears the root and the list view.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooPlayerOverlayFragment_ extends BambooPlayerOverlayFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view kept between onCreateView and onDestroyView; findViewById returns null when it is
     * null.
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
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass returns null, without attaching it to
        // container, since the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_player_overlay, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared after super.onDestroyView so the destroyed RecyclerView is released;
        // onViewChanged binds it again for a new view.
        channel_schedule_recycler_view = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is non-null here because the fragment is attached before onCreate.
        pvpHelper = PvpHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null when afterViews runs.
        channel_schedule_recycler_view = (RecyclerView) hasViews.findViewById(R.id.channel_schedule_recycler_view);
        afterViews();
    }

    @Override
    void updateAdapterContent(final ArrayList<PvpChannelScheduleItem> scheduleItems) {
        // The list reference is captured as is, so changes the caller makes to it before the
        // runnable runs are what the inherited method receives.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPlayerOverlayFragment_.super.updateAdapterContent(scheduleItems);
            }
        });
    }

}
