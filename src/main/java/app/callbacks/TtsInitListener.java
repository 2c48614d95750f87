/*
 * Handles the text-to-speech engine's start-up result for the service. On success it marks speech
 * as ready, sets the chosen locale and shows both speak buttons in the translation view. On error
 * it hides those buttons. The translation view may not exist yet, so both branches skip the
 * buttons when it is null.
 */
package app.callbacks;

import android.speech.tts.TextToSpeech;
import android.view.View;

import com.ixlatra.malayalambengalitranslator.CBTranslatorWatcherService;
import com.ixlatra.malayalambengalitranslator.R;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final CBTranslatorWatcherService service;
    public final Locale locale;

    public TtsInitListener(CBTranslatorWatcherService service, Locale locale) {
        this.service = service;
        this.locale = locale;
    }

    @Override
    public final void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (status != TextToSpeech.ERROR) {
            service.ttsReady = true;
            service.tts.setLanguage(locale);
            if (service.translationView != null) {
                service.translationView.findViewById(R.id.img_service_speak).setVisibility(View.VISIBLE);
                service.translationView.findViewById(R.id.img_service_speak_input).setVisibility(View.VISIBLE);
            }
        } else {
            if (service.translationView != null) {
                service.translationView.findViewById(R.id.img_service_speak).setVisibility(View.GONE);
                service.translationView.findViewById(R.id.img_service_speak_input).setVisibility(View.GONE);
            }
        }
    }
}
