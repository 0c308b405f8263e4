/*
 * Lets a user pick a subscription plan and pay for it. Payment uses Amazon's in-app purchasing or
 * the IabHelper billing flow, chosen by helper.isAmazonDevice(). Either store fills
 * planListAdapter with BambooSubscriptionPlan rows once its product data arrives. A row click
 * records price, instance id and type in currentPurchaseInfo and starts that store's purchase. The
 * store's success callback adds the receipt under "info", and registerUserWithPurchaseInfo
 * registers the PvpUser from the launching intent with that purchase attached. After a successful
 * registration it sets result 1 and finishes.
 */
package com.evdevia.bamboomobileui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonIapManager;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonPurchaseInterface;
import com.evdevia.bamboobilling.amazon_iap_utils.PvpAmazonPurchasingListener;
import com.evdevia.bamboobilling.iab_utils.IabHelper;
import com.evdevia.bamboobilling.iab_utils.IabResult;
import com.evdevia.bamboobilling.iab_utils.Inventory;
import com.evdevia.bamboobilling.iab_utils.Purchase;
import com.evdevia.bamboobilling.iab_utils.SkuDetails;
import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;
import com.evdevia.bamboomobileui.util.BambooUiUtils;
import com.evdevia.pvpclient.models.PvpHelper;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.models.PvpUserModelCallback;
import com.evdevia.pvpclient.objects.PvpUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_bamboo_paidsubscription")
public class BambooPaidSubscriptionActivity extends Activity implements
        PvpAmazonPurchaseInterface, PvpUserModelCallback,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener {

    @ViewById
    TextView activity_paidsubscription_title;
    @ViewById
    ListView plan_list_listview;
    @ViewById RelativeLayout activity_paidsubscription_main_view;
    @Bean PvpHelper helper;
    @Bean PvpUserModel userModel;
    @Bean BambooUiUtils uiUtils;
    @Bean BambooSubscriptionPlanListAdapter planListAdapter;

    private PvpAmazonIapManager amazonIapManager;
    IabHelper iabHelper;
    /**
     * Shared between the click handler and the store callbacks; cleared at each click, so it
     * describes only the latest purchase attempt.
     */
    HashMap currentPurchaseInfo;

    public static final int ACTIVITY_REQUEST_CODE_PURCHASE = 3;

    /**
     * Stays null unless the launching intent carries a serializable "user" extra.
     */
    PvpUser user = null;

    @AfterViews
    void afterViews() {
        activity_paidsubscription_title.setTextColor(Color.parseColor(helper.getPrimaryColorHexString()));
        activity_paidsubscription_main_view.setBackgroundColor(Color.parseColor(helper.getBackgroundColorHexString()));
        plan_list_listview.setItemsCanFocus(true);

        Intent intent = getIntent();

        // A missing extra just yields null; the catch covers an extra of another type failing the
        // cast.
        try {
            user = (PvpUser) intent.getSerializableExtra("user");
        } catch (Exception e) {
            System.out.println("no user passed, will go back to previous activity without creating the user");
        }

        setupListViews();

        if (helper.isAmazonDevice()) {
            setupAmazonIAP();
        } else {
            setupAndroidIAP();
        }

        // The click handlers clear and fill this map, so it must exist before any plan row can be
        // tapped.
        currentPurchaseInfo = new HashMap();
    }

    void setupListViews() {

        plan_list_listview.setAdapter(planListAdapter);
        plan_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                BambooSubscriptionPlan plan = planListAdapter.getItem(position);
                if (helper.isAmazonDevice()) {
                    // The Amazon branch sets no "service" here; onPurchaseSuccess copies it from
                    // the store's purchase info.
                    currentPurchaseInfo.clear();
                    currentPurchaseInfo.put("price", plan.price);
                    currentPurchaseInfo.put("objectId", helper.getConfig().currentInstanceId);
                    currentPurchaseInfo.put("type", "6");
                    // The purchase result arrives asynchronously through the registered listener,
                    // not as a return value.
                    PurchasingService.purchase(plan.productId);
                } else {
                    buyGoogleSubscriptionPlan(plan);
                }
            }
        });

        plan_list_listview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // #33FFFFFF is white with low alpha, giving a translucent highlight for the
                    // focused list.
                    v.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    private void buyGoogleSubscriptionPlan(BambooSubscriptionPlan plan) {
        try {
            currentPurchaseInfo.clear();
            currentPurchaseInfo.put("price", plan.price);
            currentPurchaseInfo.put("objectId", helper.getConfig().currentInstanceId);
            currentPurchaseInfo.put("type", "6");
            // The IabHelper branch sets service itself, unlike the Amazon branch.
            currentPurchaseInfo.put("service", "7");
            // iabHelper is only set in onIabSetupFinished, so a click before setup completes
            // starts nothing.
            if (iabHelper != null) iabHelper.launchPurchaseFlow(this, plan.productId, ACTIVITY_REQUEST_CODE_PURCHASE, this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    private void setupAndroidIAP() {
        // Passes this as both context and setup listener; onIabSetupFinished then takes the
        // created helper from uiUtils.
        uiUtils.createNewIabHelper(this, this);
    }

    private void setupAmazonIAP() {
        // instantiate pvp amazon iap manager
        this.amazonIapManager = new PvpAmazonIapManager(this, this);

        // instantiate amazon purchasingl listener
        PurchasingListener listener = new PvpAmazonPurchasingListener(amazonIapManager);
        // Registered before the requests below so their responses have a receiver.
        PurchasingService.registerListener(getApplicationContext(), listener);

        // get available subscription plans (skus)
        List<String> plans = helper.getSubscriptionPlans("Amazon");
        // The Set drops duplicate SKUs before the product data request.
        final Set<String> productSkus = new HashSet<String>(plans);
        PurchasingService.getProductData(productSkus);
        PurchasingService.getUserData();
        // true asks the service for the full purchase history rather than only changes since the
        // last call.
        PurchasingService.getPurchaseUpdates(true);
    }

    @UiThread
    void getPurchaseList() {
        List<String> plans = helper.getSubscriptionPlans();
        if (iabHelper != null) {
            try {
                // Queries subscription ("subs") details for the configured SKUs; the result
                // arrives in onQueryInventoryFinished.
                iabHelper.queryInventoryAsync(true, plans, "subs", this);
            } catch (Exception e) {
                Log.e("PURCHASE_ERROR", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    //// IAP Listeners

    // Android
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Failed or cancelled purchases are ignored, and the screen stays open.
        if(result.isSuccess() && info != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Parsing the store JSON into a tree nests the receipt as an object in the request
                // rather than as a string.
                JsonNode infoJsonNode = mapper.readTree(info.getOriginalJson());
                currentPurchaseInfo.put("info", infoJsonNode);
                registerUserWithPurchaseInfo();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Android
    @Override
    public void onIabSetupFinished(IabResult result) {
        // Takes the helper whatever the result; getPurchaseList and the click handler skip their
        // calls while it is null.
        iabHelper = uiUtils.getIabHelper();
        getPurchaseList();
    }

    // Android
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isFailure()) {
            System.out.println("boo");
        } else {
            Map<String, SkuDetails> tempSkuMap = inv.getmSkuMap();
            inv.getPurchaseMap();
            System.out.println("yay");
            // Row order follows the SKU map's value order, not the configured plan list.
            List<SkuDetails> products = new ArrayList<SkuDetails>(tempSkuMap.values());
            List<BambooSubscriptionPlan> productPlans = new ArrayList<BambooSubscriptionPlan>();
            for (SkuDetails product : products) {
                productPlans.add(new BambooSubscriptionPlan(product.getTitle(), product.getSku(),
                        product.getDescription(), product.getPrice()));
            }
            // The adapter's list is replaced in place and then the view is notified.
            planListAdapter.items.clear();
            planListAdapter.items.addAll(productPlans);
            planListAdapter.notifyDataSetChanged();
        }
    }

    // Android
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case(ACTIVITY_REQUEST_CODE_PURCHASE) : {
                // Reached only after launchPurchaseFlow, which needs a non-null iabHelper.
                if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled by the in-app billing helper
                    Log.d("PURCHASE", "Handled by OnActivityResult");
                } else {
                    Log.d("PURCHASE", "Handled by onIabPurchaseFinished");
                }
                break;
            }
        }
    }

    // Amazon
    @Override
    public void onPurchaseSuccess(HashMap<String, String> info) {
        System.out.println("purchase success. creating user...");

        try {

            // Moves service out of the receipt to the top level of the purchase record, matching
            // where the IabHelper branch puts it.
            currentPurchaseInfo.put("service", info.get("service"));
            info.remove("service");

            ObjectMapper mapper = new ObjectMapper();
            // convertValue turns the string map into an object node.
            JsonNode infoJsonNode = mapper.convertValue(info, JsonNode.class);
            currentPurchaseInfo.put("info", infoJsonNode);
            registerUserWithPurchaseInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Amazon
    @Override
    public void onPurchaseFail() {
        System.out.println("purchase failed");
    }

    // Amazon
    @Override
    public void setMagazineSubsAvail(boolean productAvailable, boolean userCanSubscribe) {
        // Rebuilds the rows from amazonIapManager.availableSkus, also passing each product's small
        // icon URL.
        List<Product> products = new ArrayList<Product>(amazonIapManager.availableSkus.values());
        List<BambooSubscriptionPlan> productPlans = new ArrayList<BambooSubscriptionPlan>();
        for (Product product : products) {
            productPlans.add(new BambooSubscriptionPlan(product.getTitle(), product.getSku(),
                    product.getDescription(), product.getPrice(), product.getSmallIconUrl()));
        }
        planListAdapter.items.clear();
        planListAdapter.items.addAll(productPlans);
        planListAdapter.notifyDataSetChanged();
    }

    //// User Model

    private void registerUserWithPurchaseInfo() {
        // Wraps the single purchase as {"purchases":[{price, objectId, type, service, info}]} and
        // sends it as the user's private info.
        ObjectMapper mapper = new ObjectMapper();
        JsonNode currentPurchaseInfoNode = mapper.convertValue(currentPurchaseInfo, JsonNode.class);
        HashMap<String, ArrayList<JsonNode>> privateInfoMap = new HashMap<String, ArrayList<JsonNode>>();
        ArrayList<JsonNode> purchaseNodeArray = new ArrayList<JsonNode>();
        purchaseNodeArray.add(currentPurchaseInfoNode);
        privateInfoMap.put("purchases", purchaseNodeArray);
        JsonNode privateInfoNode = mapper.convertValue(privateInfoMap, JsonNode.class);
        userModel.registerUser(user, privateInfoNode, this);
    }

    @Override
    public void userRequestSuccess(PvpUser user) {
        System.out.println("user created successfully");
        // Result code 1 is the same value as BambooLoginActivity's
        // ACTIVITY_RESULT_CODE_REGISTER_SUCCESS.
        setResult(1);
        finish();
    }

    @Override
    public void userRequestSuccess(List<PvpUser> users) {

    }

    @Override
    public void userRequestFail() {
        // On failure the activity stays open, and currentPurchaseInfo keeps the last purchase.
        System.out.println("user creation failed");
    }

}
