/*
 * Singleton model that loads one page of live entries and reports the list, or a failure, to an
 * optional callback.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpLiveEntry;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.json.JSONObject;
import org.springframework.web.client.RestClientException;

@EBean(scope = EBean.Scope.Singleton)
public class PvpLiveEntryModel extends PvpBaseModel {

    public PvpLiveEntryModel() {
        super();
    }

    @Background
    public void getLiveEntries(int page, PvpLiveEntryModelCallback callback) {
        try {
            // Sends an empty filter "{}" to the liveentry endpoint. A null parse result is turned
            // into a RestClientException so it takes the same fail path as a request error.
            List<PvpLiveEntry> entries = PvpLiveEntry.parseListFromJsonNode(restService.getPaged("liveentry", new JSONObject().toString(), pager(page)).path("data"));
            if (entries == null) {
                throw new RestClientException("No live entries retrieved from server");
            }
            if (callback != null) {
                callback.liveEntryRequestSuccess(entries);
            }
        } catch (RestClientException e) {
            if (callback != null) {
                callback.liveEntryRequestFail();
            }
        }
    }
}
