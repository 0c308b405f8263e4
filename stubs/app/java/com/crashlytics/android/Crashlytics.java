// Stand-in for the Crashlytics kit of the Fabric analytics SDK, which Maven Central doesn't serve.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
