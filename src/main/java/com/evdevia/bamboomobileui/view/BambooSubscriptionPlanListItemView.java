/*
 * Fills one subscription plan row. It colours the texts from the helper's theme colours, sets the
 * localized title and description and the raw price, and loads the icon from its URL. On non-TV
 * screens it also shrinks the text and fixes two widths. The helpers and child views must be set
 * before bind runs.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "bamboo_subscription_plan_list_item")
public class BambooSubscriptionPlanListItemView extends RelativeLayout {

    @Bean
    PvpLocalizationHelper localizationHelper;
    @Bean
    PvpHelper pvpHelper;
    @ViewById
    ImageView subscription_item_icon;
    @ViewById
    TextView subscription_item_price;
    @ViewById
    TextView subscription_item_desc;
    @ViewById
    TextView subscription_item_title;

    public BambooSubscriptionPlanListItemView(Context context) {
        super(context);
    }

    public void bind(BambooSubscriptionPlan plan) {
        subscription_item_title.setTextColor(Color.parseColor(pvpHelper.getPrimaryColorHexString()));
        // The hex strings are compared as text. The description and price switch to the secondary
        // highlight only when the primary highlight string exactly equals the background string,
        // so "#FFFFFF" and "#ffffff" count as different. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        if (pvpHelper.getPrimaryHighlightColorHexString().equals(pvpHelper.getBackgroundColorHexString())) {
            subscription_item_desc.setTextColor(Color.parseColor(pvpHelper.getSecondaryHighlightColorHexString()));
            subscription_item_price.setTextColor(Color.parseColor(pvpHelper.getSecondaryHighlightColorHexString()));
        } else {
            subscription_item_desc.setTextColor(Color.parseColor(pvpHelper.getPrimaryHighlightColorHexString()));
            subscription_item_price.setTextColor(Color.parseColor(pvpHelper.getPrimaryHighlightColorHexString()));
        }

        subscription_item_title.setText(localizationHelper.localizedString(plan.name));
        subscription_item_desc.setText(localizationHelper.localizedString(plan.description));
        // The price is shown as given, without localization.
        subscription_item_price.setText(plan.price);
        if (plan.iconUrl != null && plan.iconUrl.length() > 0 && !plan.iconUrl.equals("http://") && !plan.iconUrl.equals("https://")) {
            Glide.with(getContext())
                    .load(plan.iconUrl)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(subscription_item_icon);
        }

        // TV screens keep the sizes from the layout. setTextSize(float) uses scaled pixels, but
        // the 200 widths are raw pixels, so their physical size changes with screen density.
        if (!pvpHelper.isTvScreen()) {
            subscription_item_title.setTextSize(14);
            subscription_item_desc.setTextSize(12);

            ViewGroup.LayoutParams lp = subscription_item_icon.getLayoutParams();
            lp.width = 200;
            subscription_item_icon.setLayoutParams(lp);

            lp = subscription_item_price.getLayoutParams();
            lp.width = 200;
            subscription_item_price.setLayoutParams(lp);
        }
    }
}
