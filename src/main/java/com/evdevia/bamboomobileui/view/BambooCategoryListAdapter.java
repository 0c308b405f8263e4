/*
 * Builds the navigation drawer list from the config's mobile nav menu, preferring an
 * Android-specific menu. initAdapter walks the menu backwards, prepends each label to a static
 * list and counts media-type entries. On TV it also drops web entries from the menu list itself.
 * getView binds each row to the nav item at the same index and shows the separator on the row
 * whose index equals that count. Labels and nav items are static, so every adapter instance shares
 * them.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class BambooCategoryListAdapter extends BaseAdapter {

    @RootContext
    Context context;

    @Pref
    SharedPreferences_ prefs;

    @Bean
    PvpLocalizationHelper localizationHelper;

    @Bean
    PvpTokenModel tokenModel;

    @Bean
    PvpHelper pvpHelper;

    static List<String> items = new ArrayList<>();
    static List<HashMap<String, Object>> navItems;

    static int mediaItems = 0;

    @AfterInject
    void initAdapter() {
        if (items.size() > 0)
            items.clear();
        mediaItems = 0;

        try {
            // Check if an android-specific nav menu was supplied
            navItems = (List)pvpHelper.getConfig().mobile.get("navMenuAndroid");
            if (navItems == null)
                navItems = (List)pvpHelper.getConfig().mobile.get("navMenu");

            // Walking backwards lets navItems.remove(i) leave unvisited indices intact, while
            // add(0, ...) keeps labels in menu order. E.g. on TV, [category, webview, logout]
            // gives labels [category, logout], navItems [category, logout] and mediaItems 1, so
            // the separator shows on the logout row.
            for (int i = navItems.size() - 1; i >= 0; i--) {
                HashMap<String, Object> item = (HashMap<String, Object>)navItems.get(i);

                switch ((String)item.get("type")) {
                    case "channels":
                    case "category":
                    case "live":
                    case "gallery":
                    case "offline":
                        mediaItems++;
                        items.add(0, (String)item.get("label"));
                        break;
                    case "safariUrl":
                    case "webview":
                        // Off TV these cases fall through to default and keep their label. The
                        // removal changes the list held by the config, so later rebuilds no longer
                        // see the entry.
                        if (pvpHelper.isTvScreen()) {
                            // safariUrl and webview items are left out on TV
                            navItems.remove(i);
                            break;
                        }
                    default:
                        items.add(0, (String)item.get("label"));
                        break;
                }
            }
        } catch (Exception e) {
            // Failures such as neither menu key being present or an item with no type are only
            // logged, leaving the lists as far as they got.
            e.printStackTrace();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the lists from config before the views are told to refresh.
        initAdapter();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BambooCategoryListItemView itemView;
        if (convertView == null) {
            itemView = BambooCategoryListItemView_.build(context);
        } else {
            itemView = (BambooCategoryListItemView)convertView;
        }

        itemView.bind(getNavItem(position));

        if (position == items.size() || position == mediaItems)
            itemView.setSeparatorVisible(true);
        else
            itemView.setSeparatorVisible(false);

        return itemView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int i) {
        if (items.size() > 0)
            return localizationHelper.localizedString(items.get(i));
        else
            return "";
    }

    public HashMap<String, Object> getNavItem(int position) {
        // Positions past the end yield an empty map rather than throwing.
        if (navItems.size() > position)
            return (HashMap<String, Object>)navItems.get(position);
        else
            return new HashMap<String, Object>();
    }

    public String getItemTitle(int position) {
        HashMap<String, Object> navItem = getNavItem(position);

        String val;
        // Gallery entries are titled by their value and all others by their label; a missing one
        // becomes an empty string before localization.
        switch ((String)navItem.get("type")) {
            case "gallery":
                val = (String)navItem.get("value");
                break;
            default:
                val = (String)navItem.get("label");
                break;
        }

        if (val == null)
            val = "";
        return localizationHelper.localizedString(val);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
