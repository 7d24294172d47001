// Stand-in for Fabric's start-up (Fabric.with), which the app names unnamed.FabricInitializer:
// logs the kits it is given (android.util.Log) and starts nothing.
package unnamed;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class FabricInitializer {

    public static void initialize(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName() + " started (log only)");
        }
    }
}
