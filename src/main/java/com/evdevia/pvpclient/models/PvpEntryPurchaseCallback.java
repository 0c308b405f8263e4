/*
 * Receives whether the purchase check for an entry came back positive.
 */
package com.evdevia.pvpclient.models;

public interface PvpEntryPurchaseCallback {
    void entryPurchaseSuccess();
    void entryPurchaseFail();
}
