package com.evdevia.pvpclient.models;

import android.content.Intent;
import android.provider.Settings;

import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.springframework.web.client.RestClientException;

/**
 * Session token handling. Token calls run one after another (serial "token"), so a logout's
 * token removal is done before the next login stores its token.
 */
@EBean(scope = EBean.Scope.Singleton)
public class PvpTokenModel extends PvpBaseModel {

    public PvpTokenModel() {
        super();
    }

    /**
     * A failed login also drops the saved credentials, so they are not tried again and again.
     */
    @Background(serial = "token")
    public void getToken(PvpLogin login, PvpTokenModelCallback callback) {
        try {
            startSession(restService.post("token", login).path("data"), true);
            if (callback != null) {
                callback.tokenRequestSuccess();
            }
        } catch (RestClientException e) {
            sharedPreferences.edit().loggedInUserId().put("").loggedInUserPass().put("").apply();
            if (callback != null) {
                callback.tokenRequestFail();
            }
        }
    }

    /**
     * Guest session for this device; isLoggedIn stays false.
     */
    @Background(serial = "token")
    public void loginUserByUDID(PvpTokenModelCallback callback) {
        try {
            HashMap<String, Object> body = new HashMap<>();
            body.put("udid", deviceId());
            startSession(restService.post("token/udid", body).path("data"), false);
            if (callback != null) {
                callback.tokenRequestSuccess();
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.tokenRequestFail();
            }
        }
    }

    /**
     * Turns this device's guest account into a full account and logs it in.
     */
    @Background(serial = "token")
    public void convertUserByUDIDToPVPUser(PvpUser user, PvpTokenModelCallback callback) {
        try {
            HashMap<String, Object> body = new HashMap<>();
            body.put("udid", deviceId());
            body.put("user", user);
            startSession(restService.post("user/convert", body).path("data"), true);
            if (callback != null) {
                callback.tokenRequestSuccess();
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.tokenRequestFail();
            }
        }
    }

    public boolean isLoggedIn() {
        return sharedPreferences.isLoggedIn().get();
    }

    /**
     * Ends the session at once, saved credentials included, so the next start does not log the
     * user back in. The token is revoked on the server and then dropped in the background.
     */
    public void logout() {
        sharedPreferences.edit().isLoggedIn().put(false).loggedInUserId().put("").loggedInUserPass().put("").apply();
        pvpHelper.setCurrentUser(null);
        deleteToken();
        context.sendBroadcast(new Intent("userLoginChanged"));
    }

    @Background(serial = "token")
    void deleteToken() {
        try {
            restService.delete("token");
        } catch (RestClientException e) {
            // best effort: the local session ends anyway
        }
        sharedPreferences.token().put("");
    }

    private void startSession(JsonNode data, boolean loggedIn) {
        PvpUser user = parseOne(data.get("user"), PvpUser.class);
        sharedPreferences.edit().token().put(data.path("token").asText()).isLoggedIn().put(loggedIn).apply();
        pvpHelper.setCurrentUser(user);
        context.sendBroadcast(new Intent("userLoginChanged"));
    }

    private String deviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
