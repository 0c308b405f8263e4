/*
 * Receives the package fetched for an entry, or a failure without details.
 */
package com.evdevia.pvpclient.models;

import com.evdevia.pvpclient.objects.PvpPackage;

public interface PvpEntryPackageCallback {
    void entryPackageRequestSuccess(PvpPackage pvpPackage);
    void entryPackageRequestFail();
}
