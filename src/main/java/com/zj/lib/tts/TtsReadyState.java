package com.zj.lib.tts;

import android.content.Context;

/**
 * Whether the engine has finished its set-up with a usable language, so speech may be sent to it.
 * enabled switches the library's debug log on.
 */
public class TtsReadyState {

    private static TtsReadyState instance;

    public volatile boolean enabled = false;
    private volatile boolean ready = false;

    public static synchronized TtsReadyState getInstance() {
        if (instance == null) {
            instance = new TtsReadyState();
        }
        return instance;
    }

    public void setReady(Context context, boolean ready) {
        this.ready = ready;
        DebugLog.log(context, "tts ready=" + ready);
    }

    public boolean isReady(Context context) {
        return ready;
    }
}
