/*
 * Singleton model that fetches catalog entries, an entry's package and an entry's purchase state
 * from the REST service, reporting each outcome through a callback. The two search helpers build a
 * one-key filter map and pass it to the four-argument getEntries. That method turns the map into a
 * JSON string, requests one page and parses the response's data node. Request errors lead to the
 * callback's fail method, and nothing is reported when the callback is null.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpPackage;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

@EBean(scope = EBean.Scope.Singleton)
public class PvpEntryModel extends PvpBaseModel {

    public PvpEntryModel() {
        super();
    }

    /**
     * Search: entries whose name, description or tags hold the text.
     */
    public void getEntries(int page, String searchText, PvpEntryModelCallback callback) {
        HashMap<String, String> filter = new HashMap<>();
        filter.put("freeText", searchText);
        // This helper is not a background method itself. On the generated subclass, however, the
        // call lands on its override of getEntries, so the request still leaves the caller's
        // thread.
        getEntries("entry", page, filter, callback);
    }

    public void getEntriesByCategory(String category, int page, PvpEntryModelCallback callback) {
        HashMap<String, String> filter = new HashMap<>();
        filter.put("categoriesIdsMatchOr", category);
        getEntries("entry", page, filter, callback);
    }

    @Background
    public void getEntries(String endpoint, int page, HashMap<String, String> filter, PvpEntryModelCallback callback) {
        try {
            // For example, freeText "news" on page 2 sends the filter {"freeText":"news"} with the
            // pager for page 2. path never returns null, so a missing data node reaches the parser
            // instead of failing here.
            List<PvpEntry> entries = PvpEntry.parseListFromJsonNode(restService.getPaged(endpoint, new JSONObject(filter).toString(), pager(page)).path("data"));
            if (entries == null) {
                throw new RestClientException("No entries retrieved from server");
            }
            if (callback != null) {
                callback.entryRequestSuccess(entries);
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.entryRequestFail();
            }
        }
    }

    @Background
    public void getPackage(PvpEntry entry, PvpEntryPackageCallback callback) {
        try {
            // Only RestClientException is caught; a parse error or an exception thrown in the
            // callback propagates to the caller.
            PvpPackage entryPackage = parseOne(restService.get("entry/" + entry.id + "/package").path("data"), PvpPackage.class);
            if (callback != null) {
                callback.entryPackageRequestSuccess(entryPackage);
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.entryPackageRequestFail();
            }
        }
    }

    /**
     * Success when the current user has bought the entry (or holds a subscription to it).
     */
    @Background
    public void verifyPurchaseForEntryId(String entryId, PvpEntryPurchaseCallback callback) {
        try {
            // A missing purchased field reads as false, which gives the same fail call as a
            // request error.
            boolean purchased = restService.get("entry/" + entryId + "/purchase").path("data").path("purchased").asBoolean(false);
            if (callback != null) {
                if (purchased) {
                    callback.entryPurchaseSuccess();
                } else {
                    callback.entryPurchaseFail();
                }
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.entryPurchaseFail();
            }
        }
    }
}
