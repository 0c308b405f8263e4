// Stand-in for an Answers event of the Fabric analytics SDK, which Maven Central doesn't serve.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {

    public AddToCartEvent putItemPrice(BigDecimal itemPrice) {
        return put("itemPrice", itemPrice);
    }

    public AddToCartEvent putCurrency(Currency currency) {
        return put("currency", currency);
    }

    public AddToCartEvent putItemName(String itemName) {
        return put("itemName", itemName);
    }

    public AddToCartEvent putItemType(String itemType) {
        return put("itemType", itemType);
    }

    public AddToCartEvent putItemId(String itemId) {
        return put("itemId", itemId);
    }

    /**
     * Here custom attributes share the one map; Answers keeps them apart from predefined ones.
     */
    public AddToCartEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }
}
