package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpUser;

import org.androidannotations.annotations.EBean;

/**
 * This Entity is used as an in memory cache of the current app User
 */

@EBean(scope = EBean.Scope.Singleton)
public class PvpIdentityHelper {

    private static PvpUser currentUser;

    public static void setCurrentUser(PvpUser user) {
        currentUser = user;
    }

    public static PvpUser getCurrentUser() {
        return currentUser;
    }
}
