/*
 * Lazily builds one shared logger; log writes info lines and logError writes the throwable with
 * its stack trace, both under the AdLogger tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Log of the ad code and of the image loaders.
 */
public class AdLogger {
    private static AdLogger instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized AdLogger getInstance() {
        if (instance == null) {
            instance = new AdLogger();
        }
        return instance;
    }

    public void log(Context context, String message) {
        Log.i("AdLogger", message);
    }

    public void logError(Context context, Throwable t) {
        Log.e("AdLogger", "error", t);
    }
}
