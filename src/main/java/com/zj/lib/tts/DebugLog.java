package com.zj.lib.tts;

import android.content.Context;
import android.util.Log;

/**
 * The library's debug log, written only while TtsReadyState.enabled is on.
 */
public class DebugLog {

    public static void log(Context context, String message) {
        if (TtsReadyState.getInstance().enabled) {
            Log.d("TTSLib", message);
        }
    }
}
