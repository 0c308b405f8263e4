/*
 * Supplies subscription plans to a list widget as rows. Each row is built once, reused afterwards,
 * and bound to the plan at its position. The row count follows the items list, which starts empty.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.SharedPreferences_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class BambooSubscriptionPlanListAdapter extends BaseAdapter {

    @Pref
    SharedPreferences_ prefs;
    @RootContext
    Context context;
    @Bean
    PvpHelper pvpHelper;
    List<BambooSubscriptionPlan> items = new ArrayList<>();

    @AfterInject
    void initAdapter() {

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        initAdapter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BambooSubscriptionPlanListItemView itemView;
        // A recycled row is cast straight to the item view type, so every view passed back here
        // must have come from this method. New rows are made with build, which inflates the layout
        // that bind needs.
        if (convertView == null) {
            itemView = BambooSubscriptionPlanListItemView_.build(context);
        } else {
            itemView = (BambooSubscriptionPlanListItemView) convertView;
        }
        itemView.bind(getItem(position));
        return itemView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BambooSubscriptionPlan getItem(int position) {
        // When the list is empty, any position gets a placeholder plan made of four empty strings
        // instead of an exception. When the list is not empty, an out-of-range position still
        // throws from List.get.
        return items.size() > 0 ? items.get(position) : new BambooSubscriptionPlan("", "", "", "");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
