/*
 * getInstance_ returns a new entry-list adapter on every call. init_ creates prefs and sets
 * context before calling initAdapter, so initAdapter runs with both in place. rebind stores a new
 * context and repeats the whole sequence, including initAdapter.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;

import com.evdevia.pvpclient.models.SharedPreferences_;

public final class BambooEntryListAdapter_
    extends BambooEntryListAdapter
{

    private Context context_;

    private BambooEntryListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static BambooEntryListAdapter_ getInstance_(Context context) {
        return new BambooEntryListAdapter_(context);
    }

    private void init_() {
        prefs = new SharedPreferences_(context_);
        context = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
