/*
 * Receives the Amazon purchasing service's callbacks and stores their results in the shared
 * PvpAmazonIapManager. User data sets userId and marketplace, purchase updates add or drop
 * receipts by sku, and product data fills availableSkus. Purchase results and product availability
 * go on to the screen through the manager's purchaseInterface. A purchase's info map reads userId
 * and marketplace from the manager, so both are null unless a successful user-data response came
 * first. The subscription flag likewise reflects only the receipts that have arrived so far.
 */
package com.evdevia.bamboobilling.amazon_iap_utils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.HashMap;

/**
 * Keeps the Amazon store's answers in the manager and reports products and purchases to its screen.
 */
public class PvpAmazonPurchasingListener implements PurchasingListener {

    private final PvpAmazonIapManager manager;

    public PvpAmazonPurchasingListener(PvpAmazonIapManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        // A failed user-data response leaves any earlier userId and marketplace in place.
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            manager.userId = response.getUserData().getUserId();
            manager.marketplace = response.getUserData().getMarketplace();
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        boolean success = response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL;
        if (success) {
            // putAll merges into the map, so products from earlier responses stay and a repeated
            // sku is replaced.
            manager.availableSkus.putAll(response.getProductData());
        }
        // True when any held receipt's sku is also a known product; for example, receipts {a} and
        // products {a, b} give true, so userCanSubscribe is false.
        boolean subscribed = !Collections.disjoint(manager.receipts.keySet(), manager.availableSkus.keySet());
        // Products only count as available when this response succeeded, even if an earlier
        // response already filled availableSkus.
        manager.purchaseInterface.setMagazineSubsAvail(success && !manager.availableSkus.isEmpty(), !subscribed);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // Any status other than SUCCESSFUL reports a failure and leaves the receipts unchanged.
        if (response.getRequestStatus() != PurchaseResponse.RequestStatus.SUCCESSFUL) {
            manager.purchaseInterface.onPurchaseFail();
            return;
        }
        Receipt receipt = response.getReceipt();
        // Receipts are keyed by sku, so a new receipt replaces any older one for the same sku.
        manager.receipts.put(receipt.getSku(), receipt);

        HashMap<String, String> info = new HashMap<String, String>();
        info.put("receiptId", receipt.getReceiptId());
        info.put("sku", receipt.getSku());
        info.put("userId", manager.userId);
        info.put("marketplace", manager.marketplace);
        info.put("service", PvpAmazonIapManager.SERVICE_AMAZON);
        manager.purchaseInterface.onPurchaseSuccess(info);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            return;
        }
        for (Receipt receipt : response.getReceipts()) {
            // A cancelled receipt removes whatever receipt is held for its sku, whichever response
            // added it.
            if (receipt.isCanceled()) {
                manager.receipts.remove(receipt.getSku());
            } else {
                manager.receipts.put(receipt.getSku(), receipt);
            }
        }
        if (response.hasMore()) {
            // Passing false continues after the updates already returned, and the next page
            // arrives in this same method.
            PurchasingService.getPurchaseUpdates(false);
        }
    }
}
