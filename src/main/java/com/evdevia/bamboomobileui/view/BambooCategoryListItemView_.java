/*
 * Builds drawer rows with their helpers and view fields filled in. The constructor registers the
 * row with its own view-change notifier and injects the helpers. build then calls onFinishInflate,
 * which inflates the row layout once and notifies, so onViewChanged looks up the three child
 * views. bind must run only after this, or the view fields are still null.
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

public final class BambooCategoryListItemView_
        extends BambooCategoryListItemView
        implements OnViewChangedListener {

    /**
     * Guards against inflating twice when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BambooCategoryListItemView_(Context context) {
        super(context);
        init_();
    }

    public static BambooCategoryListItemView build(
            Context context) {
        BambooCategoryListItemView_ instance = new BambooCategoryListItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_bamboo_gallery_drawer_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(new HasViews() { public android.view.View findViewById(int id) { return BambooCategoryListItemView_.this.findViewById(id); } });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped so the registration below lands on this row's notifier, then the
        // previous one is restored for whoever was using it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        pvpHelper = PvpHelper_.getInstance_(getContext());
        localizationHelper = PvpLocalizationHelper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        main_activity_drawer_list_item_icon = ((ImageView) hasViews.findViewById(R.id.main_activity_drawer_list_item_icon));
        main_activity_drawer_list_item_text = ((TextView) hasViews.findViewById(R.id.main_activity_drawer_list_item_text));
        main_activity_drawer_list_item_separator = hasViews.findViewById(R.id.main_activity_drawer_list_item_separator);
    }

}
