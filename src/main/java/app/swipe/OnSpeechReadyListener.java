package app.swipe;

/**
 * Told by SpeechManager when one of its speech engines is ready.
 */
public interface OnSpeechReadyListener {
    void onReady();
}
