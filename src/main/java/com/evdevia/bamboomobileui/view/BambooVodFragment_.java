/*
 * Wires the lifecycle of the category-list fragment. onCreate fills pvpHelper while this
 * fragment's notifier is current, and onCreateView keeps the root in contentView_. onViewCreated
 * then fires the notifier, so onViewChanged binds the category RecyclerView and its fade-edge
 * container before afterViews. Lookups search only contentView_, and onDestroyView clears it and
 * both view fields, so they stay null between view lifecycles.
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
import com.evdevia.bamboomobileui.util.FadeEdgeFrameLayout;
import com.evdevia.pvpclient.models.PvpHelper_;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the helper, inflates fragment_bamboo_vod, binds the views and posts the @UiThread method
 * to the main thread.
 */
public final class BambooVodFragment_ extends BambooVodFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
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
        // fragment_bamboo_vod is inflated only when the superclass returns no view; false leaves
        // attaching to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_vod, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so the destroyed view tree can be released; categoryList stays null until the
        // next onViewCreated.
        categoryList = null;
        category_list_container_view = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pvpHelper = PvpHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field is named categoryList, though it is bound from the id
        // category_list_recycler_view.
        categoryList = (RecyclerView) hasViews.findViewById(R.id.category_list_recycler_view);
        category_list_container_view = (FadeEdgeFrameLayout) hasViews.findViewById(R.id.category_list_container_view);
        afterViews();
    }

    @Override
    void updateAdapterContent(final ArrayList<?> content, final boolean reset) {
        // The runnable captures the list reference, not its contents, so any change made to
        // content before the post runs is what the superclass sees.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooVodFragment_.super.updateAdapterContent(content, reset);
            }
        });
    }

}
