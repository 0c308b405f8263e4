/*
 * BaseAdapter over a list of entries. getView reuses a row view when one is given, or builds a new
 * entry item view, and then binds it to the entry at that position.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.objects.PvpEntry;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * List adapter for entries. Each row is an entry item view showing the entry's name and
 * thumbnail, and each row's id is its position.
 */
@EBean
public class BambooEntryListAdapter extends BaseAdapter {

    @Pref
    SharedPreferences_ prefs;
    @RootContext
    Context context;
    List<PvpEntry> items = new ArrayList<>();

    @AfterInject
    void initAdapter() {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BambooEntryListItemView itemView;
        // A recycled row is cast straight to BambooEntryListItemView, so every convertView must be
        // a row this adapter made.
        if (convertView == null) {
            itemView = BambooEntryListItemView_.build(context);
        } else {
            itemView = (BambooEntryListItemView) convertView;
        }
        // Binding runs on every call, so a reused row shows its new entry rather than the one it
        // showed before.
        itemView.bind(getItem(position));
        return itemView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PvpEntry getItem(int position) {
        // position must be between 0 and items.size() - 1; getCount keeps the list within that
        // range.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // An id names a row slot and not an entry, so after items change the same id can refer to
        // a different entry.
        return position;
    }

}
