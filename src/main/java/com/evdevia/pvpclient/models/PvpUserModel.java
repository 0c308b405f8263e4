/*
 * Sends user account and purchase requests through the inherited REST service and reports each
 * outcome to an optional callback. Each request method builds a body or path, gets or posts it,
 * and turns any RestClientException into the matching fail callback. A null callback simply drops
 * the outcome. Methods marked @Background run on a worker thread through PvpUserModel_, so
 * callbacks also run there and the caller gets nothing back directly.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpEncryptedData;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpclient.utils.PvpEncryptionHelper;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.springframework.web.client.RestClientException;

@EBean(scope = EBean.Scope.Singleton)
public class PvpUserModel extends PvpBaseModel {

    /**
     * Outcome of finalizePurchase; success means only that the post returned without a
     * RestClientException.
     */
    public interface PvpUserPurchaseCallback {
        void userPurchaseSuccess();
        void userPurchaseFail();
    }

    /**
     * Outcome of restorePurchases, with the same meaning of success.
     */
    public interface PvpUserPurchaseRestoreCallback {
        void userPurchaseRestoreSuccess();
        void userPurchaseRestoreFail();
    }

    /**
     * Decides whether purchase bodies are sent encrypted.
     */
    @Bean
    PvpEncryptionHelper encryptionHelper;

    public PvpUserModel() {
        super();
    }

    /**
     * Without a session token there is no current user, and no call is made.
     */
    @Background
    public void getCurrentUser(PvpUserModelCallback callback) {
        try {
            // An empty token throws here, so no request is sent and the fail callback runs through
            // the same catch as a network error.
            if (sharedPreferences.token().get().length() == 0) {
                throw new RestClientException("No session token");
            }
            PvpUser user = parseOne(restService.get("user/current").path("data"), PvpUser.class);
            // Stored before the callback runs, so the callback already sees the new current user.
            pvpHelper.setCurrentUser(user);
            if (callback != null) {
                callback.userRequestSuccess(user);
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.userRequestFail();
            }
        }
    }

    public void registerUser(PvpUser user, PvpUserModelCallback callback) {
        // This dispatches to the overriding three-argument method, so in PvpUserModel_ this form
        // also runs in the background.
        registerUser(user, null, callback);
    }

    @Background
    public void registerUser(PvpUser user, JsonNode privateInfo, PvpUserModelCallback callback) {
        try {
            HashMap<String, Object> body = new HashMap<>();
            body.put("user", user);
            // With null private info the body holds just {"user": ...}.
            if (privateInfo != null) {
                body.put("privateInfo", privateInfo);
            }
            PvpUser newUser = parseOne(restService.post("user", body).path("data"), PvpUser.class);
            if (callback != null) {
                callback.userRequestSuccess(newUser);
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.userRequestFail();
            }
        }
    }

    /**
     * Records a store purchase for the current user, encrypted when the config asks for it.
     */
    @Background
    public void finalizePurchase(HashMap<String, String> purchaseInfo, PvpUserPurchaseCallback callback) {
        try {
            Object body;
            // Encrypted, the whole body is the encrypted wrapper; plain, it is {"purchases":
            // [purchaseInfo]}, a one-item list.
            if (encryptionHelper.encryptPurchases()) {
                body = new PvpEncryptedData(context, purchaseInfo);
            } else {
                HashMap<String, Object> purchases = new HashMap<>();
                purchases.put("purchases", Collections.singletonList(purchaseInfo));
                body = purchases;
            }
            // The answer body is ignored; reaching the next line is what counts as success.
            restService.post("purchase", body);
            if (callback != null) {
                callback.userPurchaseSuccess();
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.userPurchaseFail();
            }
        }
    }

    @Background
    public void restorePurchases(ArrayList<String> purchases, PvpUserPurchaseRestoreCallback callback) {
        try {
            HashMap<String, Object> body = new HashMap<>();
            body.put("purchases", purchases);
            restService.post("purchase/restore", body);
            if (callback != null) {
                callback.userPurchaseRestoreSuccess();
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.userPurchaseRestoreFail();
            }
        }
    }
}
