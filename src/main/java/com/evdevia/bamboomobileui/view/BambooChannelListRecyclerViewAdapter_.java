/*
 * Creates the adapter with its helpers taken from the given context. getInstance_ returns a new
 * instance on every call. rebind swaps in a new context and fetches the helpers again for it.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;

import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper_;

public final class BambooChannelListRecyclerViewAdapter_
    extends BambooChannelListRecyclerViewAdapter
{

    private Context context_;

    private BambooChannelListRecyclerViewAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static BambooChannelListRecyclerViewAdapter_ getInstance_(Context context) {
        return new BambooChannelListRecyclerViewAdapter_(context);
    }

    private void init_() {
        helper = PvpHelper_.getInstance_(context_);
        uiUtils = BambooUiUtils_.getInstance_(context_);
        localizationHelper = PvpLocalizationHelper_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
