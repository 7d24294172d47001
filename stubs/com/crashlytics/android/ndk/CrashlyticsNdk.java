// Stand-in for Crashlytics' native-crash kit com.crashlytics.android.ndk.CrashlyticsNdk: started
// by FabricInitializer, it only logs.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
