/*
 * Receives live entry outcomes: a list, a created entry, a single entry, a failure, or results
 * from a liveness check.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpLiveEntry;
import com.evdevia.pvpclient.objects.PvpResult;

import java.util.List;

public interface PvpLiveEntryModelCallback {
    void liveEntryRequestSuccess(List<PvpLiveEntry> entries);
    void liveEntryCreateRequestSuccess(PvpLiveEntry entry);
    void liveEntryRequestSuccess(PvpLiveEntry entry);
    void liveEntryRequestFail();
    void liveEntryIsLiveRequestSuccess(List<PvpResult> results);
}
