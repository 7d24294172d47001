// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit: started by FabricInitializer,
// it only logs; no crash report leaves the device.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
