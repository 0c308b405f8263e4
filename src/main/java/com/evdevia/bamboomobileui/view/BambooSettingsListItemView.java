/*
 * Settings row that binds one item object from the settings adapter, showing its localized title
 * and value in theme colors.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EViewGroup(resName="bamboo_settings_list_item_view")
public class BambooSettingsListItemView extends RelativeLayout {

    @Bean PvpHelper pvpHelper;
    @Bean PvpLocalizationHelper localizationHelper;

    @ViewById TextView bamboo_settings_list_item_name;
    @ViewById TextView bamboo_settings_list_item_value;

  public JSONObject item;

    private Context context;

    public BambooSettingsListItemView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Expects title, value and key strings; if one is missing, the exception is swallowed and the
     * text not yet set keeps what the recycled row showed before.
     */
    public void bind(JSONObject item) {
      this.item = item;
      bamboo_settings_list_item_name.setTextColor(Color.parseColor(pvpHelper.getPrimaryColorHexString()));
      bamboo_settings_list_item_value.setTextColor(Color.parseColor(pvpHelper.getSecondaryHighlightColorHexString()));
      try {
        bamboo_settings_list_item_name.setText(localizationHelper.localizedString(item.getString("title")));
        String value = localizationHelper.localizedString(item.getString("value"));
        // every item except the email address is tappable
        if (!item.getString("key").equals("userEmail")) {
          value += " >";
        }
        bamboo_settings_list_item_value.setText(value);
      } catch (Exception exception) {}
    }
}
