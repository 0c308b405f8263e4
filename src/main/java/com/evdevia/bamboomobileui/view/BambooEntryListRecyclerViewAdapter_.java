/*
 * Subclass of the entry list adapter that wires its collaborators by hand: getInstance_ builds a
 * fresh adapter for a context, and init_ fills the inherited sharedPreferences, helper,
 * localizationHelper, uiUtils and context fields from context_.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;

import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

public final class BambooEntryListRecyclerViewAdapter_
    extends BambooEntryListRecyclerViewAdapter
{

    private Context context_;

    private BambooEntryListRecyclerViewAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static BambooEntryListRecyclerViewAdapter_ getInstance_(Context context) {
        return new BambooEntryListRecyclerViewAdapter_(context);
    }

    private void init_() {
        sharedPreferences = new SharedPreferences_(context_);
        helper = PvpHelper_.getInstance_(context_);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context_);
        uiUtils = BambooUiUtils_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces every collaborator, not just the context, because init_ rebuilds each one from the
     * new context_.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
