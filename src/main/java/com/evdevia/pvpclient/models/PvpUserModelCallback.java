/*
 * Receives a user request's result: one user or a list on success, or a failure with no details.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpUser;

import java.util.List;

public interface PvpUserModelCallback {
    void userRequestSuccess(PvpUser user);
    void userRequestSuccess(List<PvpUser> users);
    void userRequestFail();
}
