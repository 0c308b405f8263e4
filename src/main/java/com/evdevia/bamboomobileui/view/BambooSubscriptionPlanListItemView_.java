/*
 * Builds a plan row in code. The constructor fetches the two helpers, and build inflates the row
 * layout into the view. Inflation then triggers onViewChanged, which looks up the four child
 * views. A view made with the constructor alone keeps null child fields until onFinishInflate
 * runs, so calling bind on it would fail.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooSubscriptionPlanListItemView_
        extends BambooSubscriptionPlanListItemView
        implements OnViewChangedListener {

    /**
     * Stops a second inflation, because build calls onFinishInflate itself and the framework may
     * call it again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BambooSubscriptionPlanListItemView_(Context context) {
        super(context);
        init_();
    }

    public static BambooSubscriptionPlanListItemView build(Context context) {
        BambooSubscriptionPlanListItemView_ instance = new BambooSubscriptionPlanListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.bamboo_subscription_plan_list_item, this);
            // Passes a lookup over this view's own hierarchy, so onViewChanged can find the
            // children that were just inflated.
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public android.view.View findViewById(int id) { return BambooSubscriptionPlanListItemView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This instance's notifier is made current just long enough to register this view as its
        // listener, and then the previous notifier is restored. As a result, this view hears only
        // its own notifier, which onFinishInflate fires.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        localizationHelper = PvpLocalizationHelper_.getInstance_(getContext());
        pvpHelper = PvpHelper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        subscription_item_icon = (ImageView) hasViews.findViewById(R.id.subscription_item_icon);
        subscription_item_price = (TextView) hasViews.findViewById(R.id.subscription_item_price);
        subscription_item_desc = (TextView) hasViews.findViewById(R.id.subscription_item_desc);
        subscription_item_title = (TextView) hasViews.findViewById(R.id.subscription_item_title);
    }

}
