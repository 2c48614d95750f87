/*
 * Robolectric tests that drive the settings screen and check that its choices reach the rest of
 * the app. The text size reaches history rows, the speech bars reach the engine SpeechManager
 * holds and the system volume, and the switches and interval reach flash cards. The service row
 * leads to the floating translator, which is then driven with synthetic touches built by touch.
 * Its asynchronous translations are awaited with Wait.until, which advances the main looper's
 * clock while it polls. Tests share state through the app's preference file, written directly by
 * SharedPrefs, and through the database that TranslatorDatabase opens on the activity's context.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.db.TranslatorDatabase;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;
import translator.util.SpeechManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {

    @Test
    public void theTextSizeIsSavedShownAndUsedByHistoryRows() {
        // Each activity is built fresh and taken through setup, so its views exist and it is
        // resumed before any click.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // a stored size that is not in the list checks no row, and OK keeps it
        activity.prefs.edit().putInt("preference_textsize_key", 99).commit();
        activity.findViewById(R.id.ll_textsize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(99, activity.prefs.getInt("preference_textsize_key", 0));
        // The dialog is reopened, so the following steps work on a new instance, fetched again
        // through ShadowDialog.getLatestDialog.
        activity.findViewById(R.id.ll_textsize).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView preview = dialog.findViewById(R.id.tv_sample_text);
        ((ToggleSwitch) dialog.findViewById(R.id.ts_toggle_language)).setCheckedTogglePosition(1);
        assertEquals("Bengali", preview.getText().toString());
        ListView sizes = dialog.findViewById(R.id.lv_fontsize_selection);
        // setItemChecked only marks the row, without a click, so the dialog has to read the list's
        // checked position when OK is pressed. The fifth row (index 4) is expected to mean 24.
        sizes.setItemChecked(4, true);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("24", activity.textSizeValue.getText().toString());

        // A single Malayalam-to-Bengali row is stored, so the history list has exactly one item at
        // position 0.
        new TranslatorDatabase(activity).insertHistory(1, 1_700_000_000_000L, "ഹലോ", "হ্যালো", "", "ml", "bn");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Without a layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would give null.
        HistoryFavoritesTest.layOut(history.recyclerView);
        TextView row = history.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_item_input_text);
        // getTextSize is in pixels, so the saved 24 is compared as scaled pixels, within 0.01. For
        // example, with scaledDensity 1.5 that is 36 px.
        assertEquals(24 * activity.getResources().getDisplayMetrics().scaledDensity, row.getTextSize(), 0.01f);
    }

    @Test
    public void theSpeechBarsSaveOrSetTheirValueThenSpeakASample() {
        // The source language is written before MainActivity starts, so it starts with Malayalam
        // selected.
        SharedPrefs.set("FROM_LANGUAGE", "ml");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Availability of ml-IN is registered before onInit is fired by hand, so the init handling
        // already sees that locale as supported. The idle then runs anything that handling queued
        // on the main looper.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ml", "IN"));
        shadowOf(SpeechManager.getFirstTts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Progress 5 is expected to become rate 0.5, that is, the bar value divided by 10. Moving
        // the bar also speaks the sample text on the first engine.
        activity.speechRateSeekBar.setProgress(5);
        assertEquals(0.5f, activity.settings.getSpeechRate(), 0.001f);
        assertEquals(activity.getString(R.string.sample_text), shadowOf(SpeechManager.getFirstTts()).getLastSpokenText());
        // The volume bar writes straight to the music stream: progress 3 gives stream volume 3,
        // with no scaling.
        activity.volumeSeekBar.setProgress(3);
        assertEquals(3, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theSwitchesAndTheIntervalAreSavedAndReadByTheFlashCards() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.autoSlideSwitch.setChecked(true);
        activity.autoSpeakSwitch.setChecked(false);
        // Interval progress 2 is shown as "2". Going by the timings below, it means two seconds
        // between slides.
        activity.flashcardIntervalSeekBar.setProgress(2);
        assertEquals("2", activity.flashcardIntervalValue.getText().toString());
        assertTrue(activity.settings.isAutoSlide());
        // Auto-speak is read from the raw preference with default true, so false shows that the
        // switch really wrote it.
        assertFalse(activity.settings.preferences.getBoolean("setting_auto_speak", true));

        activity.settings.setSampleDataInstalled();
        TranslatorDatabase db = new TranslatorDatabase(activity);
        // The lesson needs two words, so that an auto-slide has a different word to move to.
        int id = db.insertLesson("Two").getId();
        db.saveWord(id, 0, "ആന", "হাতি", "ml", "bn", 1, "", "");
        db.saveWord(id, 0, "പശു", "গরু", "ml", "bn", 2, "", "");
        // The lesson id reaches FlashCardActivity through the LESSON_ID extra.
        FlashCardActivity cards = Robolectric.buildActivity(FlashCardActivity.class, new Intent().putExtra("LESSON_ID", id)).setup().get();
        assertTrue(cards.autoSlideSwitch.isChecked());
        String first = cards.wordText.getText().toString();
        // After one second the first word is still shown. After three seconds in total it has
        // changed, which brackets the two-second interval.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(first, cards.wordText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(first.equals(cards.wordText.getText().toString()));
    }

    @Test
    public void theServiceRowAsksForTheOverlayPermissionOrStartsTheService() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With the overlay permission refused, the row opens the system permission page for a
        // result. Once the permission is allowed, the same click starts the watcher service
        // instead.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.ll_open_service).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.ll_open_service).performClick();
        assertEquals(CBTranslatorWatcherService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Builds a single-pointer event with equal down and event times and no meta state, at the
     * given view coordinates.
     */
    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void theFloatingTranslatorShowsAChatHeadThatOpensTheTranslationView() throws Exception {
        // create() alone is enough for the service to go foreground with a notification and attach
        // the small chat head to the window.
        CBTranslatorWatcherService service = Robolectric.buildService(CBTranslatorWatcherService.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(service.minimizedView.isAttachedToWindow());

        // The drag from (10,10) to (60,90) moves the head by the raw difference, so x is already
        // 50 before the UP arrives.
        service.minimizedView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        service.minimizedView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 90));
        assertEquals(50, service.overlayParams.x);
        service.minimizedView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 90));
        // A press released 1 px away counts as a tap rather than a drag. The idle lets the switch
        // from chat head to translation view finish before the checks.
        service.minimizedView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 90));
        service.minimizedView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 61, 91));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.translationView.isAttachedToWindow());
        assertFalse(service.minimizedView.isAttachedToWindow());

        ((EditText) service.translationView.findViewById(R.id.edt_service_input)).setText("നന്ദി");
        service.translationView.findViewById(R.id.btn_service_translate).performClick();
        TextView translation = service.translationView.findViewById(R.id.txt_service_translation);
        // The translation finishes asynchronously, so Wait.until polls for up to 10 seconds and
        // advances the looper on each round so the result can be delivered.
        Wait.until(() -> "ধন্যবাদ".equals(translation.getText().toString()), 10);

        // The speak icon is checked only after the engine's init reports success. Speaking sends
        // the shown translation, not the input text.
        shadowOf(service.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, service.translationView.findViewById(R.id.img_service_speak).getVisibility());
        service.translationView.findViewById(R.id.img_service_speak).performClick();
        assertEquals("ধন্যবাদ", shadowOf(service.tts).getLastSpokenText());
    }

    @Test
    public void afterASwapTheFloatingTranslatorReadsBengaliClipsInAWindowOfItsLayoutsWidth() throws Exception {
        CBTranslatorWatcherService service = Robolectric.buildService(CBTranslatorWatcherService.class).create().get();
        // Swapping in MainActivity changes the direction that the already running service uses. A
        // Bengali clip is therefore translated to Malayalam without any button press.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.img_swap).performClick();
        ((ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", "দুধ"));
        TextView translation = service.translationView.findViewById(R.id.txt_service_translation);
        Wait.until(() -> "പാൽ".equals(translation.getText().toString()), 10);

        // A tap with no movement expands the head.
        service.minimizedView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        service.minimizedView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        shadowOf(Looper.getMainLooper()).idle();
        // The window is as wide as the layout's 300dp, rounded to pixels. For example, at density
        // 2 the view is 600 px wide.
        assertEquals(Math.round(300 * service.getResources().getDisplayMetrics().density), service.translationView.getWidth());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.translationView.getLayoutParams();
        // The window is anchored top-left with x at 0, so the drag below produces plain offsets.
        assertEquals(Gravity.TOP | Gravity.START, params.gravity);
        assertEquals(0, params.x);
        View title = service.translationView.findViewById(R.id.txt_service_title);
        // Dragging the title by (50, 80) moves the whole window by the same amount. The values are
        // read back from the same params object.
        title.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        title.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 180));
        title.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 180));
        assertEquals(50, params.x);
        assertEquals(80, params.y);
    }

    @Test
    public void theStaticPagesLeadBackToTheMainScreen() {
        // Both pages are expected to behave the same way: img_back starts MainActivity.
        for (Class<? extends android.app.Activity> page : java.util.Arrays.asList(AdsVersionActivity.class, PrivatePolicyActivity.class)) {
            android.app.Activity activity = Robolectric.buildActivity(page).setup().get();
            activity.findViewById(R.id.img_back).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Writes into the app's preference file named preference_translator_key. commit makes the
     * write finish before the call returns.
     */
    static final class SharedPrefs {
        static void set(String key, String value) {
            RuntimeEnvironment.getApplication().getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }
}
