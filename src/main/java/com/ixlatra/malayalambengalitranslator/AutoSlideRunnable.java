package com.ixlatra.malayalambengalitranslator;

import android.speech.tts.TextToSpeech;

import translator.util.SpeechManager;

/**
 * Moves the flash cards on by themselves: each tick shows the next card unless a word is still
 * being spoken, then ticks again after the interval set in Settings.
 */
public final class AutoSlideRunnable implements Runnable {
    public final FlashCardActivity activity;
    /** How many cards one tick moves on. */
    public final int step;

    public AutoSlideRunnable(FlashCardActivity activity, int step) {
        this.activity = activity;
        this.step = step;
    }

    @Override
    public void run() {
        TextToSpeech first = SpeechManager.firstTts, second = SpeechManager.secondTts;
        boolean speaking = (first != null && first.isSpeaking()) || (second != null && second.isSpeaking());
        if (!speaking) {
            for (int i = 0; i < step; i++) activity.advanceCard();
        }
        activity.handler.postDelayed(this, activity.settingsStore.getFlashcardInterval() * 1000L);
    }
}
