/*
 * Tells callers whether a config request succeeded or failed.
 */
package com.evdevia.pvpclient.models;

public interface PvpConfigModelCallback {
    void configRequestSuccess();
    void configRequestFail();
}
