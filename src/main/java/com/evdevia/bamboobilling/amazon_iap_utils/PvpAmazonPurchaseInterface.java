package com.evdevia.bamboobilling.amazon_iap_utils;

import java.util.HashMap;

/**
 * What the Amazon purchasing listener reports to a screen.
 */
public interface PvpAmazonPurchaseInterface {

    /** Product data arrived: the products are in PvpAmazonIapManager.availableSkus. */
    void setMagazineSubsAvail(boolean productAvailable, boolean userCanSubscribe);

    /** receiptId, sku, userId, marketplace and "service", the server's code for Amazon purchases. */
    void onPurchaseSuccess(HashMap<String, String> purchaseInfo);

    void onPurchaseFail();
}
