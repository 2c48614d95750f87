package speech;

import android.speech.tts.TextToSpeech;

/**
 * Speaks a text with the API 21 call, cutting off any speech in progress.
 */
public final class SpeechHelper {
    public static void speakUtterance(TextToSpeech tts, String text) {
        speakUtterance(tts, text, null);
    }

    public static void speakUtterance(TextToSpeech tts, String text, String utteranceId) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }
}
