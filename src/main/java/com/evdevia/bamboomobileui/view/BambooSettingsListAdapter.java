/*
 * Flattens up to three settings sections into one sticky-header list. loadSettings builds a list
 * of section objects, each with a title and an items array, from the login state, the available
 * languages and the purchase settings. It then caches each section's starting row and title.
 * getCount, getItem and the section indexer all walk those sections in order, so row positions run
 * across section boundaries. getHeaderView shows a title only on a section's first row, and
 * notifyDataSetChanged rebuilds everything before the list redraws.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.SharedPreferences_;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * BambooSettingsListAdapter
 * Adapter providing the settings list sections and items
 * Uses StickyListHeadersAdapter to support persisted headers
 *
 * Sections:
 *  - My Account       (userAccount) Login / user account settings
 *  - Language         shown when more than one language is available
 *  - Purchases        (restorePurchases) shown when purchases are encrypted and subscription plans exist
 */


@EBean
public class BambooSettingsListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Used as the key of the account row, so rows can be told apart by key even though their
     * positions shift when sections are added or dropped.
     */
    static public String PREFS_KEY_USER_ACCOUNT = "userAccount";
    static public String PREFS_KEY_RESTORE_PURCHASES = "restorePurchases";

    /**
     * Each entry is one section: a title string plus an items array of objects with key, title and
     * value, in display order.
     */
    List<JSONObject> settingsArray = new ArrayList<JSONObject>();
    /**
     * First flat row of each section, parallel to mSectionTitles; sections of 2, 1 and 1 items
     * give 0, 2, 3.
     */
    private int[] mSectionIndices;
    private String[] mSectionTitles;
    private LayoutInflater mInflater;
    /**
     * Replaced on every load; the language section appears only when this holds more than one
     * entry.
     */
    List<String> availableLanguages = new ArrayList<>();

    // Dependencies
    @RootContext Context context;

    @Pref SharedPreferences_ prefs;

    @Bean PvpLocalizationHelper localizationHelper;
    @Bean PvpTokenModel tokenModel;
    @Bean PvpHelper pvpHelper;
    @Bean PvpEncryptionHelper encryptionHelper;

    /**
     * Runs after the beans and context are injected, because the inflater and loadSettings both
     * need them; notifyDataSetChanged calls it again.
     */
    @AfterInject
    void initAdapter() {
        mInflater = LayoutInflater.from(context);
        loadSettings();
    }

    private void loadSettings() {
        // Clearing first makes a reload replace the sections instead of appending duplicates.
        if (settingsArray.size() > 0) {
            settingsArray.clear();
        }
        try {
            JSONObject accountSettingObj = new JSONObject();
                JSONObject currentAccountObj = new JSONObject();
                JSONObject currentEmailObj = null;
            JSONArray accountItemsArray = new JSONArray();
            currentAccountObj.put("key", PREFS_KEY_USER_ACCOUNT);
            // A logged-in user gets a name row with Log Out plus a second email row; a guest gets
            // a single Guest / Login row.
            if (tokenModel.isLoggedIn()) {
                currentAccountObj.put("title", pvpHelper.getCurrentUser().getFullName());
                currentAccountObj.put("value", "Log Out");
                currentEmailObj = new JSONObject();
                currentEmailObj.put("key", "userEmail");
                currentEmailObj.put("title", "Email Address");
                currentEmailObj.put("value", pvpHelper.getCurrentUser().email);
            } else {
                currentAccountObj.put("title", "Guest");
                currentAccountObj.put("value", "Login");
            }
            accountItemsArray.put(currentAccountObj);
            if (currentEmailObj != null) {
                accountItemsArray.put(currentEmailObj);
            }
            accountSettingObj.put("title", "My Account");
            accountSettingObj.put("items", accountItemsArray);
            settingsArray.add(accountSettingObj);

            // Add Language section if multiple languages
            availableLanguages = localizationHelper.availableLanguages();
            if (availableLanguages.size() > 1) {
                JSONObject languageSettingObj= new JSONObject();
                JSONObject currentLanguageObj = new JSONObject();
                JSONArray languageItemsArray = new JSONArray();
                    currentLanguageObj.put("title", "Language");
                    currentLanguageObj.put("key", PvpLocalizationHelper.PREFS_KEY_USER_LANGUAGE);
                    currentLanguageObj.put("value", localizationHelper.getLanguageName());
                languageItemsArray.put(currentLanguageObj);
                languageSettingObj.put("title", "Language");
                languageSettingObj.put("items", languageItemsArray);
                settingsArray.add(languageSettingObj);
            }

            // Add Purchases section if encryption is on and plans exist
            if (encryptionHelper.encryptPurchases()) {
                // Plans are queried with the argument Amazon when the manufacturer string is
                // Amazon, and with null otherwise; the section is added only when that list is
                // non-empty.
                if ((Build.MANUFACTURER.equals("Amazon")) ? pvpHelper.getSubscriptionPlans("Amazon").size() > 0 : pvpHelper.getSubscriptionPlans(null).size() > 0) {
                    JSONObject purchasesSettingObj = new JSONObject();
                        JSONObject restorePurchasesObj = new JSONObject();
                    JSONArray purchasesItemsArray = new JSONArray();
                        restorePurchasesObj.put("title", "Restore Purchases");
                        restorePurchasesObj.put("key", PREFS_KEY_RESTORE_PURCHASES);
                        restorePurchasesObj.put("value", "Restore");
                    purchasesItemsArray.put(restorePurchasesObj);
                    purchasesSettingObj.put("title", "Purchases");
                    purchasesSettingObj.put("items", purchasesItemsArray);
                    settingsArray.add(purchasesSettingObj);
                }
            }
        } catch (JSONException e) {
            // After a JSON failure the sections already added stay, and the caches below are still
            // rebuilt from them.
            e.printStackTrace();
        }
        // prep sectionIndices and sectionTitles
        mSectionIndices = getSectionIndices();
        mSectionTitles = getSectionTitles();
    }

    /**
     * Records the running total of item counts before adding each section, so each entry is its
     * section's first row; an exception stops the walk and keeps the entries gathered so far.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        int currentIndex = 0;
        if (settingsArray.size() > 0) {
            try {
                for (JSONObject settingObj : settingsArray) {
                    sectionIndices.add(currentIndex);
                    currentIndex += (((JSONArray)settingObj.get("items"))).length();
                }
            } catch (Exception exception) {}
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Titles line up with mSectionIndices by section order; a failure leaves the remaining slots
     * null.
     */
    private String[] getSectionTitles() {
        String[] titles = new String[settingsArray.size()];
        try {
            for (int i = 0; i < settingsArray.size(); i++) {
                titles[i] = settingsArray.get(i).getString("title");
            }
        } catch (Exception exception) {}
        return titles;
    }

    @Override
    public void notifyDataSetChanged() {
        initAdapter();
        super.notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) { 
        BambooSettingsListHeaderView headerView;
        if (convertView == null) {
            headerView = BambooSettingsListHeaderView_.build(context); 
        } else {
            headerView = (BambooSettingsListHeaderView) convertView; 
        } 
        // Init header text
        boolean found = false;
        for (int i = 0; i < settingsArray.size(); i++) {

            int headerIndex = mSectionIndices[i];

            if (headerIndex == position) {
                found = true;
                headerView.bind(mSectionTitles[i]);
                headerView.bamboo_settings_list_header_title.setVisibility(View.VISIBLE);
                break;
            }
        }
        if (!found) {
            headerView.bamboo_settings_list_header_title.setVisibility(View.GONE);
        }
        return headerView;
    }

    @Override
    public long getHeaderId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        int result = 0;
        try {
            for (JSONObject settingObj : settingsArray) {
                if (settingObj.get("items") != null) {
                    result += (((JSONArray)settingObj.get("items"))).length();
                }
            }
        } catch (Exception exception) {}
        return result;
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            int currentIndex = 0;
            for (JSONObject object : settingsArray) {
                JSONArray settingItems = ((JSONArray)object.get("items"));
                for (int i = 0; i < settingItems.length(); i++) {
                    if (currentIndex == position) {
                        return ((JSONObject)settingItems.get(i));
                    }
                    currentIndex++;
                }
            }
        } catch (Exception exception) {}
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BambooSettingsListItemView item;
        if (convertView == null) {
            item = BambooSettingsListItemView_.build(context);
        } else {
            item = (BambooSettingsListItemView) convertView;
        }
        item.bind(getItem(position));
        return item;
    }

    @Override
    public String[] getSections() {
        return mSectionTitles;
    }

    @Override
    public int getPositionForSection(int section) {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

}
