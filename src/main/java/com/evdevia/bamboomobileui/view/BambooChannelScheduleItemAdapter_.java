/*
 * Builds the schedule adapter through getInstance_, which returns a new instance on every call.
 * init_ sets helper, uiUtils and context from the stored context, after the superclass constructor
 * has already set them. rebind switches to another context and runs init_ again, so all three
 * fields follow it.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;

import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpclient.models.PvpHelper_;

public final class BambooChannelScheduleItemAdapter_
    extends BambooChannelScheduleItemAdapter
{

    private Context context_;

    private BambooChannelScheduleItemAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static BambooChannelScheduleItemAdapter_ getInstance_(Context context) {
        return new BambooChannelScheduleItemAdapter_(context);
    }

    private void init_() {
        helper = PvpHelper_.getInstance_(context_);
        uiUtils = BambooUiUtils_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
