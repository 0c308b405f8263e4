/*
 * Lists subscription plans and runs their purchase through one of two billing paths, chosen in
 * afterViews by whether the device is an Amazon device. On Amazon, product data and results arrive
 * through the PvpAmazonPurchaseInterface callbacks. Elsewhere an IabHelper is set up, queries the
 * productIds as subscriptions, and reports back through the IabHelper listeners. Both paths fill
 * the same adapter and tell the BambooProductListener about retrieved plans, selection, success
 * and failure. currentPurchaseInfo is shared state: buyProduct fills it with price, object id and
 * type, and each success callback adds the store receipt under "info" before handing that same map
 * to the listener.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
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
import com.evdevia.pvpclient.utils.PvpLocalizationHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_bamboo_product_list")
public class BambooProductListFragment extends Fragment implements PvpAmazonPurchaseInterface, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener {

    /**
     * Copied into each purchase's info as "type". Owners may overwrite it before buying.
     */
    public String productType = "6";
    public static final int ACTIVITY_REQUEST_CODE_PURCHASE = 3;

    /**
     * Product ids queried from the Google store. newInstance stores the given list as is.
     */
    public List<String> productIds = new ArrayList<>();
    public BambooProductListFragment.BambooProductListener listener;

    private BambooSubscriptionPlan currentPlan;
    private PvpAmazonIapManager amazonIapManager;

    /**
     * Reused across purchases: each buy clears and refills it, and success passes this same map to
     * the listener. A listener that keeps the map will therefore see it change on the next
     * purchase.
     */
    private HashMap currentPurchaseInfo;

    @Bean
    BambooSubscriptionPlanListAdapter productListAdapter;

    @Bean
    PvpHelper pvpHelper;

    @Bean
    PvpLocalizationHelper localizationHelper;


    @Bean
    BambooUiUtils uiUtils;

    @Bean
    PvpUserModel userModel;

    @ViewById
    ListView product_list_listview;

    /**
     * Stays null until onIabSetupFinished runs. Before then, Google queries and purchases are
     * skipped.
     */
    IabHelper iabHelper;

    /**
     * Builds the generated subclass so that the annotation injection runs.
     */
    public static BambooProductListFragment newInstance(List<String> productIds) {
        BambooProductListFragment_ fragment = new BambooProductListFragment_();
        fragment.productIds = productIds;
        return fragment;
    }

    @AfterViews
    void afterViews(){

        setupListViews();

        if (pvpHelper.isAmazonDevice())
            setupAmazonIAP();
        else
            setupAndroidIAP();

        // Created only here, so buyProduct and the success callbacks depend on afterViews having
        // run first.
        currentPurchaseInfo = new HashMap();

    }

    public HashMap getCurrentPurchaseInfo() {
        return currentPurchaseInfo;
    }

    private void setupAndroidIAP(){

        // This fragment is passed as the setup listener. onIabSetupFinished then fetches the
        // helper back from uiUtils.
        uiUtils.createNewIabHelper(this,getActivity());

    }

    private void setupAmazonIAP(){

        List<String> plans = pvpHelper.getSubscriptionPlans("Amazon");
        // With no Amazon plans, no listener is registered and nothing is requested, so
        // amazonIapManager stays null.
        if (plans.size() > 0){

            amazonIapManager = new PvpAmazonIapManager(this,getActivity());
            PurchasingListener listener = new PvpAmazonPurchasingListener(amazonIapManager);
            // The listener is registered before the requests below so that their responses have a
            // receiver.
            PurchasingService.registerListener(getActivity().getApplicationContext(), listener);
            Set<String> productSkus = new HashSet<>(plans);
            PurchasingService.getProductData(productSkus);
            PurchasingService.getUserData(); //this is used to get the user's id and marketplace info
            PurchasingService.getPurchaseUpdates(true);
        }

    }


    void setupListViews() {

        product_list_listview.setAdapter(productListAdapter);

        product_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the tapped plan and reports it to the owner. buyProduct sets currentPlan
                // again from its own argument.
                currentPlan = productListAdapter.getItem(i);

                if (listener != null)
                    listener.onProductSelected(currentPlan);
            }
        });


        product_list_listview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // An alpha of 0x33 gives a white highlight of about 20% while the list has
                    // focus. Losing focus restores a transparent background.
                    v.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

    }

    public void buyProduct(BambooSubscriptionPlan plan) {

        // Uses the configured current instance id as the purchased object's id.
        buyProduct(plan, pvpHelper.getConfig().currentInstanceId);

    }

    public void buyProduct(BambooSubscriptionPlan plan, String instanceId) {

        currentPlan = plan;

        if (pvpHelper.isAmazonDevice()) {

            // Amazon purchases get no "service" entry here. onPurchaseSuccess copies it from the
            // store's reply instead.
            currentPurchaseInfo.clear();

            currentPurchaseInfo.put("price", plan.price);
            currentPurchaseInfo.put("objectId", instanceId);
            currentPurchaseInfo.put("type", productType);

            PurchasingService.purchase(plan.productId);

        } else {

            buyGoogleSubscriptionPlan(plan, instanceId);

        }

    }

    private void buyGoogleSubscriptionPlan(BambooSubscriptionPlan plan) {

        buyGoogleSubscriptionPlan(plan, pvpHelper.getConfig().currentInstanceId);

    }

    private void buyGoogleSubscriptionPlan(BambooSubscriptionPlan plan, String instanceId) {

        try {

            currentPlan = plan;

            currentPurchaseInfo.clear();

            currentPurchaseInfo.put("price", plan.price);
            currentPurchaseInfo.put("objectId", instanceId);
            currentPurchaseInfo.put("type", productType);
            currentPurchaseInfo.put("service", "7");

            // Request code 3 must match the case in onActivityResult, so the result can reach the
            // helper and then onIabPurchaseFinished. A purchase already in progress throws; that
            // exception is only printed, and the listener is not told.
            if (iabHelper != null)
                iabHelper.launchPurchaseFlow(getActivity(), plan.productId, ACTIVITY_REQUEST_CODE_PURCHASE, this, "", plan.type);

        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    public void setSelectedProduct(int position) {

        // Also reports the plan, because setSelection alone does not fire the item click listener.
        product_list_listview.setSelection(position);
        if (listener!=null)
            listener.onProductSelected(productListAdapter.getItem(position));

    }

    @Override
    public void setMagazineSubsAvail(boolean productAvailable, boolean userCanSubscribe) {

        // Rebuilds the whole list from every product the manager has collected. The adapter is
        // refilled in every case, but listeners hear about the plans only when productAvailable is
        // true.
        List<Product> products = new ArrayList<Product>(amazonIapManager.availableSkus.values());    //get values out of the map

        List<BambooSubscriptionPlan> productPlans = new ArrayList<>();

        for (Product p:products) {
            productPlans.add(new BambooSubscriptionPlan(p.getTitle(),p.getSku(),p.getDescription(),p.getPrice(),p.getSmallIconUrl()));
        }

        productListAdapter.items.clear();
        productListAdapter.items.addAll(productPlans);
        productListAdapter.notifyDataSetChanged();

        if (productAvailable && listener != null)
            listener.onProductInfoRetrieved(productPlans);

    }

    @Override
    public void onPurchaseSuccess(HashMap<String, String> purchaseInfo) {


        System.out.println("purchase success. creating user...");

        try {
            // Moves "service" out of the store's info and into the top-level map, so only the
            // remaining fields become the "info" JSON node. Any failure is only printed, and the
            // listener is not called.
            currentPurchaseInfo.put("service", purchaseInfo.get("service"));
            purchaseInfo.remove("service");

            ObjectMapper m = new ObjectMapper();
            JsonNode infoJsonNode = m.convertValue(purchaseInfo, JsonNode.class);
            currentPurchaseInfo.put("info", infoJsonNode);


            if (listener!=null)
                listener.onProductPurchaseSuccess(currentPurchaseInfo);

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @UiThread
    void getPurchaseItems() {

        if (iabHelper != null) {
            try {
                // Queries productIds as "subs" items. Errors are logged, and then no list is
                // shown.
                iabHelper.queryInventoryAsync(true, productIds, "subs", this);

            } catch (Exception e) {
                Log.e("PURCHASE_ERROR", e.getMessage());
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPurchaseFail() {

        System.out.println("purchase failed");

        if (listener!=null)
            listener.onProductPurchaseFail();

    }


    @Override
    public void onIabSetupFinished(IabResult result) {
        iabHelper = uiUtils.getIabHelper();

        getPurchaseItems();
        
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {

        // A failed result or a missing purchase goes to onProductPurchaseFail.
        if (result.isSuccess() && info != null) {

            try {

                ObjectMapper m = new ObjectMapper();
                // The store's receipt JSON gets a "productType" of 2 for a "subs" plan and 1 for
                // any other type, and is then stored under "info". currentPlan must be set, which
                // buyProduct does before launching.
                JsonNode infoJsonNode = m.readTree(info.getOriginalJson());

                ((ObjectNode) infoJsonNode).put("productType", currentPlan.type.equals("subs") ? 2 : 1);

                currentPurchaseInfo.put("info", infoJsonNode);


                if (listener != null)
                    listener.onProductPurchaseSuccess(currentPurchaseInfo);

            } catch (IOException e) {
                // If the receipt cannot be parsed, the error is only printed, and the listener
                // hears of neither success nor failure.
                e.printStackTrace();
            }


        } else {

            if (listener!=null) {
                listener.onProductPurchaseFail();
            }

        }

    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {

        // On failure nothing is shown, and the listener is not told.
        if (result.isFailure()) {
            System.out.println("boo");

        } else {

            Map tempSkuMap = inv.getmSkuMap();
            inv.getPurchaseMap();

            System.out.println("yay");

            // Plans follow the map's value order, so the "first" plan a listener receives is
            // whichever the map yields first.
            List<SkuDetails> products = new ArrayList<SkuDetails>(tempSkuMap.values());    //get values out of the map

            List<BambooSubscriptionPlan> productPlans = new ArrayList<>();

            for (SkuDetails p : products) {
                productPlans.add(new BambooSubscriptionPlan(p.getTitle(), p.getSku(), p.getDescription(), p.getPrice(), "", p.getType()));
            }

            productListAdapter.items.clear();
            productListAdapter.items.addAll(productPlans);
            productListAdapter.notifyDataSetChanged();

            if (listener != null)
                listener.onProductInfoRetrieved(productPlans);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // Hands the purchase result back to the helper, which reports it through
                // onIabPurchaseFinished. iabHelper must already be set by this point.
                if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {

                    Log.d("PURCHASE", "Handled by OnActivityResult");
                } else {

                    Log.d("PURCHASE", "Handled by onIabPurchaseFinished");
                }
            break;
            default:
        }
    }

    /**
     * Callbacks to the owning screen for the list's plans, the chosen plan and the purchase
     * outcome.
     */
    public interface BambooProductListener {

        void onProductInfoRetrieved(List<BambooSubscriptionPlan> products);

        void onProductSelected(BambooSubscriptionPlan product);

        /**
         * The map passed here holds a JsonNode under "info", despite the declared String values.
         */
        void onProductPurchaseSuccess(HashMap<String,String> purchaseInfo);


        void onProductPurchaseFail();
    }

}
