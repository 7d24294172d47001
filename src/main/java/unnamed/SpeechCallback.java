package unnamed;

/**
 * Told when the engine has finished (or failed) an utterance; the argument is its utterance id,
 * which TtsManager sets to the lower-cased text.
 */
public interface SpeechCallback {
    void onSpeechDone(String utteranceId);
}
