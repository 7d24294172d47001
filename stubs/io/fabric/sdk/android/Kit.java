// Stand-in for Fabric's io.fabric.sdk.android.Kit: one Fabric kit (Crashlytics, its NDK part)
// that FabricInitializer starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
