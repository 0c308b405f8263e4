// Stand-in for the Play store billing client, which these machines lack.
package com.evdevia.bamboobilling.iab_utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sku details in the order they were asked, and the purchases held, by sku.
 */
public class Inventory {

    final Map<String, SkuDetails> skuMap = new LinkedHashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new LinkedHashMap<String, Purchase>();

    public Map<String, SkuDetails> getmSkuMap() {
        return skuMap;
    }

    public Map<String, Purchase> getPurchaseMap() {
        return purchaseMap;
    }
}
