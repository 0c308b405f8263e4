/*
 * Shows a channel's schedule items in a horizontal RecyclerView inside the player overlay.
 * setScheduleItems stores a list before the views exist, setupList binds that list to a new
 * adapter once the views are built, and updateAdapterContent swaps the list and refreshes the
 * adapter later. Unlike the play page fragment, this fragment does not require its host to
 * implement its listener interface.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.objects.PvpChannelScheduleItem;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_bamboo_player_overlay")
public class BambooPlayerOverlayFragment extends Fragment {

    private BambooPlayerOverlayListener mListener;

    LinearLayoutManager linearLayoutManager;

    @Bean
    PvpHelper pvpHelper;

    private ArrayList<PvpChannelScheduleItem> scheduleItems = new ArrayList<PvpChannelScheduleItem>();

    private BambooChannelScheduleItemAdapter channelScheduleItemAdapter;

    @ViewById
    RecyclerView channel_schedule_recycler_view;

    private View contentView;

    public ArrayList<PvpChannelScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    /**
     * Only replaces the field. A list given after setupList has run reaches the adapter only
     * through updateAdapterContent.
     */
    public void setScheduleItems(ArrayList<PvpChannelScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    public static BambooPlayerOverlayFragment newInstance() {
        return new BambooPlayerOverlayFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener is accepted, and mListener stays null.
        if (context instanceof BambooPlayerOverlayListener) {
            this.mListener = (BambooPlayerOverlayListener) context;
        }
    }

    @AfterViews
    void afterViews()
    {
        setupList();
    }

    /**
     * Builds a new layout manager and adapter on each call, binding whatever list scheduleItems
     * holds at that moment.
     */
    public void setupList()
    {
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        channel_schedule_recycler_view.setLayoutManager(linearLayoutManager);

        channelScheduleItemAdapter = new BambooChannelScheduleItemAdapter(getActivity());
        channelScheduleItemAdapter.setScheduleItems(scheduleItems);
        channel_schedule_recycler_view.setAdapter(channelScheduleItemAdapter);
    }

    @UiThread
    void updateAdapterContent(ArrayList<PvpChannelScheduleItem> scheduleItems)
    {
        channelScheduleItemAdapter.setScheduleItems(scheduleItems);
        channelScheduleItemAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
    }

    public interface BambooPlayerOverlayListener {
    }
}
