package com.zj.lib.tts;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Locale;

import unnamed.SpeechCallback;

/**
 * What the workout screens use of the TTS library: the voice and sound switches, speaking through
 * TtsManager, and the library's event log handed to the app's listener.
 */
public class EventTracker {

    private static EventTracker instance;

    private EventListener listener;

    public interface EventListener {
        void onEvent(String category, String label);
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Starts the engine from a screen: the chosen one, or (none chosen yet) the engine chooser.
     * settingsActivity is opened from the "no TTS engine" dialog.
     */
    public void init(Activity activity, Locale locale, Class<?> settingsActivity, EventListener listener) {
        this.listener = listener;
        TtsManager.getInstance(activity).initTTS(settingsActivity);
    }

    /**
     * Makes sure an engine exists for the chosen engine name, without any dialog.
     */
    public void init(Context context) {
        TtsManager.getInstance(context).getTts();
    }

    public void logEvent(String category, String label) {
        Log.i("TTSLib", category + " " + label);
        if (listener != null) {
            listener.onEvent(category, label);
        }
    }

    /**
     * A speak call was refused: the engine is dropped so that the next getTts builds a new one.
     */
    public void onSpeakFailed(Context context) {
        logEvent("TTS播放失败", "重建引擎");
        TtsManager.getInstance(context).release();
    }

    /** Whether every sound of the workout (beeps and voice) is muted. */
    public static boolean isSoundDisabled(Context context) {
        return PrefsHelper.getBoolean(context, "sound_mute", false);
    }

    public static void setSoundDisabled(Context context, boolean muted) {
        PrefsHelper.putBoolean(context, "sound_mute", muted);
    }

    /** Whether the voice guide is switched off. */
    public boolean isVoiceMuted(Context context) {
        return !PrefsHelper.getBoolean(context, "voice_on", true);
    }

    /** Whether the voice guide is silent: switched off, or all sound muted. */
    public boolean isTtsDisabled(Context context) {
        return isVoiceMuted(context) || isSoundDisabled(context);
    }

    public void switchVoice(Context context, boolean on) {
        PrefsHelper.putBoolean(context, "voice_on", on);
        if (!on) {
            stop(context);
        }
    }

    public void speak(Context context, String text, boolean flush) {
        speak(context, text, flush, null);
    }

    public void speak(Context context, SpeechText text, boolean flush, SpeechCallback callback) {
        speak(context, text.text, flush, callback);
    }

    /**
     * flush drops what is still queued; callback hears the lower-cased text when it is done.
     */
    public void speak(Context context, String text, boolean flush, SpeechCallback callback) {
        TtsSessionHolder.from(context).add(text);
        TtsManager.getInstance(context).speakWithListener(context, text, flush, callback);
    }

    public void stop(Context context) {
        TtsManager manager = TtsManager.getInstance(context);
        if (manager.tts != null) {
            manager.tts.stop();
        }
    }
}
