/*
 * Holds two process-wide text-to-speech engines, one per language configured in string resources,
 * behind a shared instance. initialize creates both engines once. Each engine's init callback sets
 * its locale, records whether that language has data, attaches its progress listener and reports
 * readiness. Later calls only reattach listeners and fire ready callbacks for engines that are
 * already ready. The static helpers expose the engines and flags and stop speech on either engine.
 */
package translator.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.ixlatra.malayalambengalitranslator.R;

import app.swipe.OnSpeechReadyListener;

import java.util.Locale;

public final class SpeechManager {
    public Context context;
    /**
     * These fields are static, so every SpeechManager shares them. They remain set after
     * stopAndClearListeners, and nothing here shuts them down.
     */
    public static TextToSpeech firstTts, secondTts;
    public boolean firstReady = false, firstLanguageAvailable = false,
            secondLanguageAvailable = false, secondReady = false;

    public static SpeechManager instance = new SpeechManager();

    public void initialize(final Context context,
                           final UtteranceProgressListener firstUtteranceProgressListener,
                           final UtteranceProgressListener secondUtteranceProgressListener,
                           final OnSpeechReadyListener firstSpeechReadyListener,
                           final OnSpeechReadyListener secondSpeechReadyListener) {

        // A non-null context means the engines already exist, so later calls skip creation and the
        // first context given is kept.
        if (null == this.context) {
            this.context = context;

            SpeechManager current;
            // Both engines get the instance's context, which is the one just stored only when
            // initialize runs on instance.
            synchronized (SpeechManager.class) {
                current = SpeechManager.instance;
            }
            firstTts = new TextToSpeech(current.context, new TextToSpeech.OnInitListener() {
                @Override
                public final void onInit(int status) {
                    // On ERROR nothing is set, so firstReady stays false and this engine never
                    // calls its ready listener from here.
                    if (status != TextToSpeech.ERROR) {
                        Locale firstLocale;

                        // An empty country code gives a language-only locale; otherwise the
                        // language and country are combined.
                        if ("".equals(context.getString(R.string.first_country_code)))
                            firstLocale = new Locale(context.getString(R.string.first_language_id));
                        else
                            firstLocale = new Locale(context.getString(R.string.first_language_id),
                                    context.getString(R.string.first_country_code));

                        firstTts.setLanguage(firstLocale);

                        // Available means neither missing data nor unsupported. The result is only
                        // recorded; setLanguage above is called either way.
                        firstLanguageAvailable = firstTts.isLanguageAvailable(firstLocale) != TextToSpeech.LANG_MISSING_DATA
                                && firstTts.isLanguageAvailable(firstLocale) != TextToSpeech.LANG_NOT_SUPPORTED;

                        if (null != firstUtteranceProgressListener)
                            firstTts.setOnUtteranceProgressListener(firstUtteranceProgressListener);

                        if (null != firstSpeechReadyListener)
                            firstSpeechReadyListener.onReady();

                        // The flag is set after onReady, so a listener that checks isFirstReady
                        // inside onReady still sees false.
                        firstReady = true;
                    }
                }
            });

            synchronized (SpeechManager.class) {
                current = SpeechManager.instance;
            }
            secondTts = new TextToSpeech(current.context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        Locale secondLocale;

                        if ("".equals(context.getString(R.string.second_country_code)))
                            secondLocale = new Locale(context.getString(R.string.second_language_id));
                        else
                            secondLocale = new Locale(context.getString(R.string.second_language_id),
                                    context.getString(R.string.second_country_code));
                        secondTts.setLanguage(secondLocale);
                        secondLanguageAvailable = secondTts.isLanguageAvailable(secondLocale) != TextToSpeech.LANG_MISSING_DATA
                                && secondTts.isLanguageAvailable(secondLocale) != TextToSpeech.LANG_NOT_SUPPORTED;

                        if (null != secondUtteranceProgressListener)
                            secondTts.setOnUtteranceProgressListener(secondUtteranceProgressListener);

                        if (null != secondSpeechReadyListener)
                            secondSpeechReadyListener.onReady();
                        secondReady = true;
                    }
                }
            });
        }

        // Runs on every call, so listeners passed in later calls replace those attached earlier.
        if (null != firstUtteranceProgressListener)
            firstTts.setOnUtteranceProgressListener(firstUtteranceProgressListener);

        if (null != secondUtteranceProgressListener)
            secondTts.setOnUtteranceProgressListener(secondUtteranceProgressListener);

        // Covers listeners passed after the engine became ready, since each engine's onInit sets
        // up readiness only once.
        if (isFirstReady() && null != firstSpeechReadyListener)
            firstSpeechReadyListener.onReady();

        if (isSecondReady() && null != secondSpeechReadyListener)
            secondSpeechReadyListener.onReady();
    }

    public static synchronized TextToSpeech getFirstTts() {
        return firstTts;
    }

    public static synchronized TextToSpeech getSecondTts() {
        return secondTts;
    }

    /**
     * Reads the shared instance's flag under the class lock, the same lock initialize takes.
     */
    public static synchronized boolean isFirstReady() {
        return SpeechManager.instance.firstReady;
    }

    public static synchronized boolean isSecondReady() {
        return SpeechManager.instance.secondReady;
    }

    /**
     * Stops only an engine that is currently speaking; listeners stay attached.
     */
    public static void stopSpeaking() {
        if (null != firstTts) {
            if (firstTts.isSpeaking())
                firstTts.stop();
        }

        if (null != secondTts) {
            if (secondTts.isSpeaking())
                secondTts.stop();
        }
    }

    /**
     * Also detaches both progress listeners; the engines stay created and keep their ready flags.
     */
    public static void stopAndClearListeners() {
        if (null != firstTts) {
            if (firstTts.isSpeaking())
                firstTts.stop();

            firstTts.setOnUtteranceProgressListener(null);
        }

        if (null != secondTts) {
            if (secondTts.isSpeaking())
                secondTts.stop();

            secondTts.setOnUtteranceProgressListener(null);
        }
    }
}
