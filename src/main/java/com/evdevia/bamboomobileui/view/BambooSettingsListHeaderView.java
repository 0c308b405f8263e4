/*
 * Section header row that shows a localized title on theme colors supplied by the helper.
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

/**
 * BambooSettingsListHeaderView
 * View for BambooSettingsListAdapter section headers
 */

@EViewGroup(resName="bamboo_settings_list_header_view")
public class BambooSettingsListHeaderView extends RelativeLayout {

    @Bean PvpHelper pvpHelper;
    @Bean PvpLocalizationHelper localizationHelper;

    @ViewById TextView bamboo_settings_list_header_title;

    private String title;
    private Context context;

	public BambooSettingsListHeaderView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Colors are parsed from hex strings on every bind, so the helper must return strings
	 * Color.parseColor accepts or it throws; the title view must already be injected, which
	 * happens only after inflation.
	 */
	public void bind(String title) {
    this.title = title;
    setBackgroundColor(Color.parseColor(pvpHelper.getSecondaryColorHexString()));
    bamboo_settings_list_header_title.setTextColor(Color.parseColor(pvpHelper.getPrimaryHighlightColorHexString()));
    bamboo_settings_list_header_title.setText(localizationHelper.localizedString(title));
  }
}
