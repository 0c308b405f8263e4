/*
 * Success or failure of a token request; neither call carries data.
 */
package com.evdevia.pvpclient.models;

public interface PvpTokenModelCallback {
    void tokenRequestSuccess();
    void tokenRequestFail();
}
