/*
 * Shows the settings list and acts on taps: changing the app language, logging in or out, and
 * restoring purchases. afterViews wires the sticky-header list to BambooSettingsListAdapter,
 * applies theme colors and registers a "userLoginChanged" receiver that refreshes the list. It
 * also sets up Amazon or Google billing depending on the device maker. Rows are told apart by the
 * "key" field of their JSON item. Restoring purchases needs iabHelper, which is filled only once
 * Google billing setup reports back; the spinner is hidden by setup completion or by the restore
 * callbacks.
 */
package com.evdevia.bamboomobileui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonIapManager;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonPurchaseInterface;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonPurchasingListener;
import com.evdevia.bamboobilling.iab_utils.IabHelper;
import com.evdevia.bamboobilling.iab_utils.IabResult;
import com.evdevia.bamboobilling.iab_utils.Inventory;
import com.evdevia.bamboobilling.iab_utils.Purchase;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment to display settings cells.
 */
@EFragment(resName = "fragment_bamboo_settings")
public class BambooSettingsFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        IabHelper.QueryInventoryFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener,
        PvpAmazonPurchaseInterface, PvpUserModel.PvpUserPurchaseRestoreCallback {

    /**
     * Used to read login state and to log out from the account row.
     */
    @Bean
    PvpTokenModel tokenModel;
    /**
     * Sends restored purchases to the server and reports back through the restore callbacks.
     */
    @Bean
    PvpUserModel userModel;

    @Bean
    PvpLocalizationHelper localizationHelper;
    @Bean
    PvpHelper pvpHelper;
    @Bean
    BambooUiUtils uiUtils;
    /**
     * Supplies both the list rows and the availableLanguages list used by the language dialog.
     */
    @Bean
    BambooSettingsListAdapter settingsListAdapter;
    @ViewById
    ProgressBar settings_progress_view;
    @ViewById
    StickyListHeadersListView fragment_settings_listview;
    @ViewById
    FrameLayout fragment_settings_main_view;
    @ViewById
    TextView fragment_settings_poweredby_title;
    @ViewById
    RelativeLayout fragment_settings_poweredby;
    @ViewById
    TextView empty_view;
    /**
     * Rebuilt each time the account row is tapped while logged in.
     */
    private AlertDialog.Builder logoutDialog;
    /**
     * Kept in a field so onDestroyView can unregister the same instance.
     */
    private BroadcastReceiver loginReceiver;

    // Android specific
    IabHelper iabHelper;

    // Amazon Specific
    private PvpAmazonIapManager amazonIapManager;

    @AfterViews
    void afterViews(){
        setToolbar();

        // This fragment is registered for item clicks and all three sticky-header events; only
        // item clicks do anything.
        fragment_settings_listview.setAreHeadersSticky(true);
        fragment_settings_listview.setOnItemClickListener(this);
        fragment_settings_listview.setOnHeaderClickListener(this);
        fragment_settings_listview.setOnStickyHeaderChangedListener(this);
        fragment_settings_listview.setOnStickyHeaderOffsetChangedListener(this);

        fragment_settings_listview.setEmptyView(empty_view);
        fragment_settings_listview.setAdapter(settingsListAdapter);

        fragment_settings_main_view.setBackgroundColor(Color.parseColor(pvpHelper.getBackgroundColorHexString()));
        fragment_settings_poweredby_title.setTextColor(Color.parseColor(pvpHelper.getPrimaryColorHexString()));

        settings_progress_view.getIndeterminateDrawable().setColorFilter(Color.parseColor(pvpHelper.getPrimaryColorHexString()), PorterDuff.Mode.MULTIPLY);

        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadSettings();
            }
        };
        // Registered on the activity here and unregistered in onDestroyView; afterViews runs again
        // for each new view, so the two must stay paired.
        getActivity().registerReceiver(loginReceiver, new IntentFilter("userLoginChanged"));

        // Amazon devices use the Amazon store, and every other maker goes through Google billing.
        if(Build.MANUFACTURER.equals("Amazon")){
            setupAmazonIAP();
        } else {
            setupAndroidIAP();
        }

        if(pvpHelper.poweredByEnabled()){
            fragment_settings_poweredby.setVisibility(View.VISIBLE);
        } else{
            fragment_settings_poweredby.setVisibility(View.GONE);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(loginReceiver);
    }

    //gets string and sets actionbar title
    public void setToolbar(){
        getActivity().setTitle(localizationHelper.localizedString("Settings"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose JSON lacks a "key", and any exception from the handlers, are swallowed, so
        // such taps do nothing.
        JSONObject json = settingsListAdapter.getItem(position);
        try {
            String key = json.getString("key");
            if (key.equals(PvpLocalizationHelper.PREFS_KEY_USER_LANGUAGE)){
                showChangeLanguageDialog(view);
            } else if (key.equals(BambooSettingsListAdapter.PREFS_KEY_USER_ACCOUNT)) {
                // The account row toggles: logged-in users get the logout confirmation, and
                // everyone else opens the login screen.
                if (tokenModel.isLoggedIn()){
                    logout();
                } else {
                    showLogin();
                }
            } else if (key.equals(BambooSettingsListAdapter.PREFS_KEY_RESTORE_PURCHASES)) {
                restorePurchases();
            }
        } catch (Exception ignored) {}
    }

    //Creates intentions to login activity
    private void showLogin() {
        Intent login = new Intent(getActivity(), BambooLoginActivity_.class);
        // Opens login with the modal action and the modal request code.
        login.setAction(BambooLoginActivity.ACIVITY_INTENT_ACTION_LOGIN_MODAL);
        startActivityForResult(login, BambooLoginActivity.ACTIVITY_REQUEST_CODE_MODAL);
    }

    //Creates alert Dialog asking if the user wish to logout or not
    private void logout() {
        logoutDialog = new AlertDialog.Builder(getActivity())
            .setTitle(localizationHelper.localizedString("Logout"))
            .setMessage(localizationHelper.localizedString("Are you sure you wish to logout?"))
            .setCancelable(true)
            .setPositiveButton(localizationHelper.localizedString("Yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only "Yes" logs out; "No" just dismisses the dialog.
                    tokenModel.logout();
                }
            })
            .setNegativeButton(localizationHelper.localizedString("No"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        logoutDialog.show();
    }

    //Shows loading circle and get data from the app store
    private void restorePurchases() {
        showProgress();
        getPurchaseItems();
    }

    //shows a dialog to pick the app language
    private void showChangeLanguageDialog(View v) {
        // Names are built in the same order as availableLanguages, so the dialog's "which" index
        // maps back to the matching language code.
        CharSequence [] languageNames = new CharSequence[settingsListAdapter.availableLanguages.size()];

        for (int i = 0; i < settingsListAdapter.availableLanguages.size(); i++){
            languageNames[i] = localizationHelper.getLanguageName(settingsListAdapter.availableLanguages.get(i));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setItems(languageNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String selectedLanguage = settingsListAdapter.availableLanguages.get(which);

                // Choosing the current language does nothing; any other choice is stored and the
                // app restarts.
                if (!selectedLanguage.equals(localizationHelper.getLanguage())){
                    localizationHelper.setLanguage(settingsListAdapter.availableLanguages.get(which));
                    reloadApp();
                }
            }
        });

        builder.show();
    }

    /**
     * Starts the splash screen and finishes this activity plus those below it in the task with the
     * same affinity, so every screen is rebuilt in the new language.
     */
    public void reloadApp(){
        Intent it = new Intent(getActivity().getApplicationContext(),BambooSplashScreenActivity_.class);
        startActivity(it);
        getActivity().finishAffinity();
    }
    @UiThread
    void reloadSettings() {
        settingsListAdapter.notifyDataSetChanged();
    }

    /* Android */
    private void setupAndroidIAP() {
        // Passes this fragment as the listener; onIabSetupFinished then collects the helper from
        // uiUtils.
        uiUtils.createNewIabHelper(BambooSettingsFragment.this, getActivity());
    }

    /* Amazon */
    private void setupAmazonIAP() {
        // Create the purchase manager
        amazonIapManager = new PvpAmazonIapManager(this, getActivity());

        // Set the Listener
        PurchasingListener purchasingListener = new PvpAmazonPurchasingListener(amazonIapManager);
        PurchasingService.registerListener(getActivity().getApplicationContext(), purchasingListener);


        // Load up the product ids from the map to filter out which skus are valid
        List<String> skus = pvpHelper.getSubscriptionPlans("Amazon");
        Set<String> productSkus = new HashSet<String>(skus);
        // Store queries run only when at least one Amazon plan exists.
        if (skus != null && skus.size() > 0) {
            PurchasingService.getProductData(productSkus);
            PurchasingService.getUserData();
            // Passing true asks for all purchase updates, not just those since the last call.
            PurchasingService.getPurchaseUpdates(true);
        }
    }

    /**
     * Amazon purchase callbacks are not acted on in this fragment.
     */
    @Override
    public void setMagazineSubsAvail(boolean productAvailable, boolean userCanSubscribe) {
        // noop
    }

    @Override
    public void onPurchaseSuccess(HashMap<String, String> purchaseInformation) {

    }

    @Override
    public void onPurchaseFail () {

    }
    @UiThread
    void getPurchaseItems() {
        // Only Google billing fills iabHelper, so no restore request is sent on Amazon devices or
        // before setup finishes.
        if (iabHelper != null) {
            try {
                ArrayList<String> purchases = iabHelper.getPurchasedItems();
                // Sends the locally owned purchases to the server; userPurchaseRestoreSuccess or
                // userPurchaseRestoreFail follows.
                userModel.restorePurchases(purchases, this);
                System.out.println("yay");
            } catch (Exception e) {
                    Log.e("PURCHASE_ERROR",e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {

    }

    /**
     * Takes the helper from uiUtils whatever the result reports, then hides the spinner.
     */
    @Override
    public void onIabSetupFinished( IabResult result) {
        iabHelper = uiUtils.getIabHelper();

        hideProgress();
    }

    @Override
    public void onIabPurchaseFinished(IabResult iabResult, Purchase info) {
        // noop
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    @Override
    public void userPurchaseRestoreSuccess() {
        hideProgress();
    }

    @Override
    public void userPurchaseRestoreFail() {
        hideProgress();
    }

    @UiThread
    void showProgress() {
        settings_progress_view.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hideProgress() {
        settings_progress_view.setVisibility(View.GONE);
    }

}
