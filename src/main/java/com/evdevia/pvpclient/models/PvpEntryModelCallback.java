/*
 * Receives entry request outcomes: a list, a list with paging metadata, one entry, or a failure.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpMeta;

import java.util.List;

public interface PvpEntryModelCallback {
    void entryRequestSuccess(List<PvpEntry> entries);
    void entryRequestSuccessWithMeta(List<PvpEntry> entries, PvpMeta meta);
    void entryRequestSuccess(PvpEntry entry);
    void entryRequestFail();
}
