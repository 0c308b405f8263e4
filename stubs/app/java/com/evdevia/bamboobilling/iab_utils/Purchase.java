// Stand-in for the Play store billing client, which these machines lack.
package com.evdevia.bamboobilling.iab_utils;

public class Purchase {

    final String itemType;
    final String sku;
    private final String originalJson;

    Purchase(String itemType, String sku, String originalJson) {
        this.itemType = itemType;
        this.sku = sku;
        this.originalJson = originalJson;
    }

    /** {orderId, productId, purchaseTime, purchaseToken} as the store sent it. */
    public String getOriginalJson() {
        return originalJson;
    }
}
