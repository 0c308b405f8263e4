/*
 * Receives category request results: one category, a list of categories, or a failure without
 * detail.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpCategory;

import java.util.ArrayList;

public interface PvpCategoryModelCallback {
    void categoryRequestSuccess(PvpCategory category);
    void categoryRequestSuccess(ArrayList<PvpCategory> categories);
    void categoryRequestFail();
}
