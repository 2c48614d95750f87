package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings in the "preference_translator_key" file: the interstitial click counter
 * and the new-feature card.
 */
public final class SettingsStore {
    /** Every this many counted taps, an interstitial may be shown. */
    public static final int CLICKS_PER_AD = 3;

    public final SharedPreferences preferences;

    public SettingsStore(Context context) {
        preferences = context.getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
    }

    public void countClick() {
        preferences.edit().putInt("AD_CLICK_COUNT", preferences.getInt("AD_CLICK_COUNT", 0) + 1).apply();
    }

    public boolean shouldShowAd() {
        return preferences.getInt("AD_CLICK_COUNT", 0) >= CLICKS_PER_AD;
    }

    public void resetAdCounter() {
        preferences.edit().putInt("AD_CLICK_COUNT", 0).apply();
    }

    /** The new-feature card shows until the user has dismissed it. */
    public boolean isNewFeatureShown() {
        return preferences.getBoolean("NEW_FEATURE_SHOWN", true);
    }

    public void setNewFeatureShown(boolean shown) {
        preferences.edit().putBoolean("NEW_FEATURE_SHOWN", shown).apply();
    }

    public boolean isAutoSlide() {
        return preferences.getBoolean("setting_auto_slide", false);
    }

    public void setAutoSlide(boolean enabled) {
        preferences.edit().putBoolean("setting_auto_slide", enabled).apply();
    }

    /** Seconds between two flash cards when they slide by themselves. */
    public int getFlashcardInterval() {
        return preferences.getInt("setting_flashcard_interval", 5);
    }

    public float getSpeechRate() {
        return preferences.getFloat("preference_speech_rate", 1.0f);
    }

    public void setSampleDataInstalled() {
        preferences.edit().putBoolean("INSTALL_SAMPLE_DATA", true).apply();
    }

    public void setLastFlashcardType(int lessonId) {
        preferences.edit().putInt("LAST_VIEW_FLASHCARD_TYPE", lessonId).apply();
    }

    public void disableInstallPackageDialog() {
        preferences.edit().putBoolean("SHOW_INSTALL_PACKAGE_DIALOG", false).apply();
    }
}
