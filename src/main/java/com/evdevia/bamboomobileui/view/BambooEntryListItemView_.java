/*
 * Entry row view that inflates its own layout and then binds its name and image views. The
 * constructor registers the view with its private notifier, and inflating the layout notifies that
 * notifier, which calls onViewChanged to fill the fields. build is the way to get a row that is
 * ready to use.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooEntryListItemView_
        extends BambooEntryListItemView
        implements OnViewChangedListener {

    /**
     * Guards against inflating the layout twice, because onFinishInflate can be called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BambooEntryListItemView_(Context context) {
        super(context);
        // Registration happens in the constructor, so the listener is in place before any
        // inflation notifies it.
        init_();
    }

    public static BambooEntryListItemView build(Context context) {
        BambooEntryListItemView_ instance = new BambooEntryListItemView_(context);
        // A view made in code is not inflated from XML, so onFinishInflate would never run without
        // this call.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Only the first call inflates and binds; later calls go straight to
        // super.onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.activity_bamboo_gallery_entry_list_item, this);
            // View.findViewById is generic and final since API 26, so it cannot implement HasViews;
            // the views are looked up through this adapter instead.
            onViewChangedNotifier_.notifyViewChanged(new HasViews() {
                @Override
                public View findViewById(int id) {
                    return BambooEntryListItemView_.this.findViewById(id);
                }
            });
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The view's own notifier is made current just long enough to register this view, and the
        // previous one is restored afterwards, so registrations elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If an id is not in the layout, the field becomes null; the cast of null succeeds, so the
        // gap only shows when the field is used.
        main_activity_entry_list_item_name = (TextView) hasViews.findViewById(R.id.main_activity_entry_list_item_name);
        main_activity_entry_list_item_image = (ImageView) hasViews.findViewById(R.id.main_activity_entry_list_item_image);
    }

}
