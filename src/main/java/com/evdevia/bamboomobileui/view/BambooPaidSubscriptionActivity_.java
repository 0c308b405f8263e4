/*
 * Wraps the subscription screen so that its dependencies and view fields are set before its own
 * setup code runs. onCreate swaps in this instance's view-change notifier while init_ registers
 * the listener, so the later setContentView call reaches onViewChanged. onViewChanged then looks
 * up the title, plan list and main layout by id and calls afterViews. getPurchaseList is rerouted
 * through a main-looper Handler, so the inherited body runs on the UI thread whichever thread
 * calls it.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpUserModel_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans (the plan list adapter is a new instance for this activity) before the
 * activity is created, then sets the layout, binds the views and runs afterViews.
 */
public final class BambooPaidSubscriptionActivity_
        extends BambooPaidSubscriptionActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while it is the current notifier; the setContentView
     * overrides fire it, so view lookups happen only once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread regardless of
     * the calling thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before; it is put back after
        // super.onCreate so that registrations made later go to it instead of this instance's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the injected fields are already set by the time the
        // inherited onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the override below notifies through the field
        // directly, so view binding and afterViews happen here, at the end of onCreate.
        setContentView(R.layout.activity_bamboo_paidsubscription);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier replaceNotifier made current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        helper = PvpHelper_.getInstance_(this);
        userModel = PvpUserModel_.getInstance_(this);
        uiUtils = BambooUiUtils_.getInstance_(this);
        planListAdapter = BambooSubscriptionPlanListAdapter_.getInstance_(this);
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
        // Each setContentView overload notifies, so replacing the layout later rebinds the view
        // fields and runs afterViews again.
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
        // A missing id leaves the field null, while a view of a different type throws
        // ClassCastException here.
        activity_paidsubscription_title = ((TextView) hasViews.findViewById(R.id.activity_paidsubscription_title));
        plan_list_listview = ((ListView) hasViews.findViewById(R.id.plan_list_listview));
        activity_paidsubscription_main_view = ((RelativeLayout) hasViews.findViewById(R.id.activity_paidsubscription_main_view));
        afterViews();
    }

    @Override
    void getPurchaseList() {
        // post queues the call even when already on the UI thread, so getPurchaseList returns
        // before the inherited body has run.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooPaidSubscriptionActivity_.super.getPurchaseList();
            }
        });
    }

}
