// Stand-in for the Fabric analytics SDK, which Maven Central doesn't serve.
package io.fabric.sdk.android;

public abstract class Kit {
}
