package com.zj.lib.tts;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * The texts already spoken with the current engine and voice; a new engine or voice starts a
 * fresh session.
 */
public class TtsSessionHolder {

    private static TtsSessionHolder instance;

    private final Set<String> spoken = new HashSet<String>();

    public static synchronized TtsSessionHolder from(Context context) {
        if (instance == null) {
            instance = new TtsSessionHolder();
        }
        return instance;
    }

    public synchronized void add(String text) {
        spoken.add(text);
    }

    public synchronized void reset() {
        spoken.clear();
    }
}
