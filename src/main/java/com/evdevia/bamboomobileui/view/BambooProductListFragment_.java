/*
 * Backs a product list fragment. onCreate fills the list adapter, helper, localization helper, UI
 * utilities and user model from the host activity, and onCreateView keeps the root view.
 * onViewChanged binds the ListView and calls afterViews. getPurchaseItems is deferred to the main
 * thread through a main-looper Handler, and onDestroyView clears the root and the list view.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.PvpUserModel_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BambooProductListFragment_ extends BambooProductListFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view between onCreateView and onDestroyView; findViewById returns null while it is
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Default layout, inflated only when the superclass returns null and not attached to
            // container, since the fragment manager adds it.
            contentView_ = inflater.inflate(R.layout.fragment_bamboo_product_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared after super.onDestroyView so the destroyed ListView is released; the next
        // onViewChanged binds it again.
        product_list_listview = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter comes from BambooSubscriptionPlanListAdapter_, the same type the
        // subscription activity uses for its plan list.
        productListAdapter = BambooSubscriptionPlanListAdapter_.getInstance_(getActivity());
        pvpHelper = PvpHelper_.getInstance_(getActivity());
        localizationHelper = PvpLocalizationHelper_.getInstance_(getActivity());
        uiUtils = BambooUiUtils_.getInstance_(getActivity());
        userModel = PvpUserModel_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout lacks this id the field is null when afterViews runs.
        product_list_listview = (ListView) hasViews.findViewById(R.id.product_list_listview);
        afterViews();
    }

    @Override
    void getPurchaseItems() {
        // post defers the call even on the UI thread, so getPurchaseItems returns before the
        // inherited body has run.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                BambooProductListFragment_.super.getPurchaseItems();
            }
        });
    }

}
