// Stand-in for the cross-promotion SDK's com.cc.promote.PromoteManager: keeps the promotion list
// address and cache folder it is given and logs them; it fetches nothing (no network here).
package com.cc.promote;

import android.content.Context;
import android.util.Log;

public class PromoteManager {
    private static String listUrl;
    private static String cacheDir;

    public static void init(Context context, String url, String cachePath) {
        listUrl = url;
        cacheDir = cachePath;
        Log.d("Promote", "init " + listUrl + " cache " + cacheDir);
    }
}
