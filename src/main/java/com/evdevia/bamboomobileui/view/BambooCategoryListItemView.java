/*
 * Renders one navigation drawer row. bind reads a nav item map, sets the localized label, tints
 * the text and icon with the primary highlight color and picks an icon by the item's type. The row
 * views are injected by id from the drawer list item layout before bind can be called. The adapter
 * decides when setSeparatorVisible shows the separator.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.HashMap;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "activity_bamboo_gallery_drawer_list_item")
public class BambooCategoryListItemView extends RelativeLayout {
    @Bean
    PvpLocalizationHelper localizationHelper;

    @Bean
    PvpHelper pvpHelper;

    @ViewById
    ImageView main_activity_drawer_list_item_icon;

    @ViewById
    TextView main_activity_drawer_list_item_text;

    @ViewById
    View main_activity_drawer_list_item_separator;

    public BambooCategoryListItemView(Context context) {
        super(context);
    }

    /**
     * Examines the nav item and sets up the view based on its type.
     *
     * @param navItem A map containing type and value properties specifying the type of item this should be.
     */
    public void bind(HashMap<String, Object> navItem) {
        main_activity_drawer_list_item_text.setTextColor(Color.parseColor(pvpHelper.getPrimaryHighlightColorHexString()));
        main_activity_drawer_list_item_text.setText(localizationHelper.localizedString((String)navItem.get("label")));

        // Color the icon and the separator bar
        main_activity_drawer_list_item_icon.setColorFilter(Color.parseColor(pvpHelper.getPrimaryHighlightColorHexString()));
        // Keeps the background color's RGB but forces alpha to 0x20 (32 of 255); e.g. #FF336699
        // becomes 0x20336699, a faint line in the same hue.
        main_activity_drawer_list_item_separator.setBackgroundColor(
                0x20000000 | (Color.parseColor(pvpHelper.getBackgroundColorHexString()) & 0x00FFFFFF));

        // Determine which icon to use based on the menu type
        // default is a generic web icon
        int iconResource = R.drawable.website_menu_icon;
        // A missing type makes this switch throw; offline and unrecognized types keep the web
        // icon.
        switch ((String)navItem.get("type")) {
            case "offline":
                break;
            case "gallery":
                iconResource = R.drawable.vod_menu_icon;
                break;
            case "category":
                iconResource = R.drawable.vod_menu_icon;
                break;
            case "live":
                iconResource = R.drawable.vod_menu_icon;
                break;
            case "channels":
                iconResource = R.drawable.live_channel_menu_icon;
                break;
            case "logout":
                iconResource = R.drawable.logout_menu_icon;
                break;
            case "safariUrl":
                // Matches by substring of the URL value, so any value containing the domain gets
                // the brand icon; value must be non-null here.
                if (((String)navItem.get("value")).contains("facebook.com")) {
                    iconResource = R.drawable.facebook_icon;
                } else if  (((String)navItem.get("value")).contains("twitter.com")) {
                    iconResource = R.drawable.twitter_icon;
                }
                break;
            case "mailto":
                iconResource = R.drawable.email_menu_icon;
                break;
        }
        // The theme-aware getDrawable overload exists only from Lollipop; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            main_activity_drawer_list_item_icon.setImageDrawable(getResources().getDrawable(iconResource, this.getContext().getTheme()));
        } else {
            main_activity_drawer_list_item_icon.setImageDrawable(getResources().getDrawable(iconResource));
        }
    }

    public void setSeparatorVisible(boolean visible) {
        if (visible) {
            main_activity_drawer_list_item_separator.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden separator takes no space.
            main_activity_drawer_list_item_separator.setVisibility(GONE);
        }
    }
}
