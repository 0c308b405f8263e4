// Stand-in for the Fabric analytics SDK, which Maven Central doesn't serve.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Nothing to start: the stand-in kits keep what they are given in memory.
     */
    public static void with(Context context, Kit... kits) {
    }
}
