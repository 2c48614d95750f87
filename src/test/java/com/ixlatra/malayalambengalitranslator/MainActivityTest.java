/*
 * Robolectric tests for the main translator screen. They cover translating with history and
 * favourites, restoring a history row's languages and texts at creation and through newIntent, the
 * camera's live-reader choice, banner placement after an ad failure, and the drawer rows. ready()
 * fakes a successful text-to-speech start so speak calls are recorded by the shadow. menu() lays
 * the drawer list out so every row has a view holder. Ad gating is checked both with the default
 * network and with a STARTAPP network forced through overridden resources.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.callbacks.MainBannerListener;
import app.callbacks.MenuAdapter;
import app.db.HistoryItem;
import translator.util.AdManager;
import com.ixlatra.malayalambengalitranslator.ocrreader.OcrCaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void translatingShowsTheTranslationAndSavesHistoryThenFavouriteAndSpeakReadsIt() throws Exception {
        // The cards' "speak each card" setting is on; the main screen speaks only when asked.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_translator_key", 0).edit()
                .putBoolean("setting_auto_speak", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ready(activity);
        activity.mainText.setText("ഹലോ സുഹൃത്ത് നന്ദി");
        activity.findViewById(R.id.btn_translate).performClick();
        // Waits up to 20 seconds for an empty task queued after the translation. The test relies
        // on the executor finishing the translation before this task; the idle that follows then
        // runs the result posted to the main thread.
        activity.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("হ্যালো বন্ধু ধন্যবাদ", activity.secondaryText.getText().toString());
        // History rows are read as type 1 and favourites as type 2.
        ArrayList<HistoryItem> history = activity.database.listHistoryByType(1);
        assertEquals(1, history.size());
        assertEquals("ml", history.get(0).getFromLanguage());
        // No speech follows the translation itself.
        assertNull(shadowOf(activity.engine.tts).getLastSpokenText());
        activity.engineButton.performClick();
        assertEquals("হ্যালো বন্ধু ধন্যবাদ", shadowOf(activity.engine.tts).getLastSpokenText());

        activity.findViewById(R.id.img_favorite).performClick();
        assertEquals("হ্যালো বন্ধু ধন্যবাদ", activity.database.listHistoryByType(2).get(0).getTranslatedText());
    }

    @Test
    public void aHistoryRowRestoresBothLanguagesAndTexts() {
        // Extras shaped like a history row: the source language, the target language, the input
        // and the translated text.
        Intent row = new Intent().putExtra("FROM_LANGUAGE", "bn").putExtra("TO_LANGUAGE", "ml")
                .putExtra("INPUT_TEXT", "বই").putExtra("TRANSLATE_TEXT", "പുസ്തകം");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, row).setup().get();
        assertEquals("বই", activity.mainText.getText().toString());
        assertEquals("പുസ്തകം", activity.secondaryText.getText().toString());
        // The source language is shown by its name and also stored in the preferences.
        assertEquals("Bengali", activity.fromLanguageText.getText().toString());
        assertEquals("bn", activity.preferences.getString("FROM_LANGUAGE", null));
    }

    @Test
    public void aRowOpenedOnTheOpenScreenSpeaksWithItsTargetLanguagesVoice() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent sends the row to an already running screen instead of creating a new one.
        controller.newIntent(new Intent().putExtra("FROM_LANGUAGE", "bn").putExtra("TO_LANGUAGE", "ml")
                .putExtra("INPUT_TEXT", "মাছ").putExtra("TRANSLATE_TEXT", "മത്സ്യം"));
        MainActivity activity = controller.get();
        ready(activity);
        activity.engineButton.performClick();
        // Speaking switches the engine to the target language, ml, before reading the translation.
        assertEquals(new Locale("ml"), shadowOf(activity.engine.tts).getCurrentLanguage());
        assertEquals("മത്സ്യം", shadowOf(activity.engine.tts).getLastSpokenText());
    }

    @Test
    public void theCamerasLiveChoiceOpensTheLiveReader() throws Exception {
        // An empty Malayalam tessdata file under files/ocr makes the OCR data present for the
        // camera's choices.
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ocr/tessdata/mal.traineddata");
        assertTrue(data.getParentFile().mkdirs() && data.createNewFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.img_camera).performClick();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Selects the third entry, position 2 with id 2, as the live reader choice.
        sources.performItemClick(null, 2, 2);
        assertEquals(OcrCaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The speech engine reports that it is up. */
    static void ready(MainActivity activity) {
        // Marks the screen's engine config as available so the language checks pass, then calls
        // the init listener with SUCCESS as a real engine would, and drains what it posts.
        ShadowTextToSpeech.addLanguageAvailability(activity.engineConfig);
        shadowOf(activity.engine.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBannerThatLoadsAfterAFailureSitsBelowTheContent() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.featureSettings.setNewFeatureShown(false);
        MainBannerListener banner = new MainBannerListener(activity);
        // Failure and then success on the same listener; the content must end up above the ad
        // view. getRule returns 0 for a rule that is unset, so bottom alignment must be cleared.
        banner.onFailedToReceiveAd(null);
        banner.onReceiveAd(null);
        RelativeLayout.LayoutParams content = (RelativeLayout.LayoutParams) activity.contentLayout.getLayoutParams();
        assertEquals(0, content.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(R.id.startappAdView, content.getRule(RelativeLayout.ABOVE));
    }

    /** The drawer's list, laid out with all its rows. */
    static RecyclerView menu(MainActivity activity) {
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        // measure(0, 0) is UNSPECIFIED in both directions; the 3000 px tall layout binds rows up
        // to position 12.
        menu.measure(0, 0);
        menu.layout(0, 0, 560, 3000);
        return menu;
    }

    /** An activity whose ads_network reads STARTAPP. */
    public static class StartAppActivity extends android.app.Activity {
        @Override
        public Resources getResources() {
            Resources app = RuntimeEnvironment.getApplication().getResources();
            // Built from the application's assets, metrics and configuration, so every other
            // lookup answers as the app's own resources do.
            return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // Only ads_network is answered as STARTAPP; every other id falls through to
                    // the real string.
                    return id == R.string.ads_network ? "STARTAPP" : super.getString(id);
                }
            };
        }
    }

    @Test
    public void withStartAppAnAdGatedRowOpensItsScreenOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = menu(activity);
        MenuAdapter adapter = (MenuAdapter) menu.getAdapter();
        // The adapter's interstitial helper is replaced with one built on StartAppActivity, so it
        // sees the STARTAPP network.
        adapter.interstitialHelper = new AdManager(new StartAppActivity());
        // Three taps are counted in advance, so the next row tap has an ad due.
        for (int i = 0; i < 3; i++) adapter.adsHelper.countClick();
        for (int position : new int[]{1, 2, 6}) {
            menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_menu_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // One start followed by none proves that each tap opens exactly one screen.
            assertNotNull(shadowOf(activity).getNextStartedActivity());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void eachDrawerRowStartsItsScreenEvenWhenAnAdIsDue() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = menu(activity);
        // Keys are drawer positions, and LinkedHashMap keeps the taps in insertion order.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(1, FavoriteActivity.class);
        rows.put(2, HistoryActivity.class);
        rows.put(4, FlashCardActivity.class);
        rows.put(5, YourLessonsActivity.class);
        rows.put(6, SettingActivity.class);
        rows.put(12, PrivatePolicyActivity.class);
        // three counted taps make an interstitial due; with no fill the screen still opens
        for (int i = 0; i < 4; i++) rows.put(-1 - i, FavoriteActivity.class);
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            int position = Math.max(row.getKey(), 1);
            menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_menu_item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(row.getValue().getName(), started.getComponent().getClassName());
        }
        // Position 3 starts the overlay permission settings for a result, so it is read from the
        // for-result record.
        menu.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ll_menu_item).performClick();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Position 8 starts an activity through a chooser intent.
        menu.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.ll_menu_item).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
