package com.evdevia.bamboobilling.amazon_iap_utils;

import android.content.Context;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;

import java.util.HashMap;
import java.util.Map;

/**
 * What the Amazon store told this screen: its products, the user and the receipts held. Filled by
 * PvpAmazonPurchasingListener.
 */
public class PvpAmazonIapManager {

    /** The "service" code of Amazon purchases; Google Play purchases are "7". */
    public static final String SERVICE_AMAZON = "8";

    public Map<String, Product> availableSkus = new HashMap<String, Product>();

    final PvpAmazonPurchaseInterface purchaseInterface;
    String userId;
    String marketplace;
    /** Receipts not cancelled, by sku. */
    final Map<String, Receipt> receipts = new HashMap<String, Receipt>();

    public PvpAmazonIapManager(PvpAmazonPurchaseInterface purchaseInterface, Context context) {
        this.purchaseInterface = purchaseInterface;
    }
}
