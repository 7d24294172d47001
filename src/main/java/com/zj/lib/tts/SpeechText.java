package com.zj.lib.tts;

/**
 * A text to speak and its kind (0 a plain cue, 1 a coach tip).
 */
public class SpeechText {

    public final String text;
    public final int type;

    public SpeechText(String text) {
        this(text, 0);
    }

    public SpeechText(String text, int type) {
        this.text = text;
        this.type = type;
    }
}
