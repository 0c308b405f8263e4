// Stand-in for the Play store billing client, which these machines lack: it sells from a small catalogue and answers unpaid.
package com.evdevia.bamboobilling.iab_utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers on the main thread, as the store does. A purchase flow ends with the buyer cancelling:
 * the store's answer goes through handleActivityResult to the purchase listener with a failed
 * result and no purchase. A paid answer (RESULT_OK with INAPP_PURCHASE_DATA) is read by
 * handleActivityResult, as the store's would be; this stand-in never gives one.
 * There is no store to sign purchases, so the public key is not used.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** The store's catalogue: sku, type, price, title, description. */
    private static final String[][] CATALOGUE = {
            {"monthly_plan", "subs", "$4.99", "Monthly Plan", "Every video, renewed each month"},
            {"yearly_plan", "subs", "$49.99", "Yearly Plan", "Every video, renewed each year"},
            {"package_p1", "subs", "$4.99", "Package", "The videos of one package"},
            {"package_p2", "subs", "$4.99", "Nature Package", "The nature videos"},
    };

    /** Purchases the store holds for this device, by sku. */
    private static final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnIabPurchaseFinishedListener purchaseListener;
    private int purchaseRequestCode;
    private String purchaseSku;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test only: forgets the purchases the store holds. */
    public static void clearTestPurchases() {
        purchases.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Details of the asked skus the catalogue sells as itemType; unknown skus are left out. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, String itemType,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                String[] item = catalogueItem(sku);
                if (item != null && item[1].equals(itemType)) {
                    inventory.skuMap.put(sku, new SkuDetails(item[1], item[0], item[2], item[3], item[4]));
                }
            }
        }
        for (Purchase purchase : purchases.values()) {
            if (purchase.itemType.equals(itemType)) {
                inventory.purchaseMap.put(purchase.sku, purchase);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, requestCode, listener, "", null);
    }

    /** Each sku is sold as the type the catalogue gives it. */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData, String itemType) throws IabAsyncInProgressException {
        if (purchaseListener != null) {
            throw new IabAsyncInProgressException("Can't purchase " + sku + ": another purchase is in progress.");
        }
        purchaseListener = listener;
        purchaseRequestCode = requestCode;
        purchaseSku = sku;

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent());
            }
        });
    }

    /** Returns whether the result was the one of this helper's purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        Purchase purchase = new Purchase(catalogueItem(purchaseSku)[1], purchaseSku, purchaseData);
        purchases.put(purchaseSku, purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    /** The skus of the purchases the store holds. */
    public ArrayList<String> getPurchasedItems() {
        return new ArrayList<String>(purchases.keySet());
    }

    private static String[] catalogueItem(String sku) {
        for (String[] item : CATALOGUE) {
            if (item[0].equals(sku)) {
                return item;
            }
        }
        return null;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
