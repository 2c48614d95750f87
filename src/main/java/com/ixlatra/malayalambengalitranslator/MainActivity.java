/*
 * Runs the translator's main screen: the language pair comes from preferences or from a history
 * row's intent, and translate() sends the input to a web service on a single background thread,
 * then posts the result back to the UI thread, which fills the second field and records a type 1
 * history row. saveFavorite() records the current pair of texts as a type 2 row. Every change of
 * target language goes through EngineLoader, which replaces the text-to-speech engine and hides
 * the speak button until it is up. Reading text from a picture goes camera or gallery, then
 * CaptureTextActivity, then onActivityResult, which puts the selected text into the input field.
 * The lifecycle methods keep a "preference_active" flag true from onStart/onResume until onStop.
 */
package com.ixlatra.malayalambengalitranslator;
import translator.util.SpeechManager;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.startapp.sdk.ads.banner.Banner;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callbacks.MainActivityRefreshRunnable;
import app.callbacks.MainAdSetupTask;
import app.callbacks.MainBannerListener;
import app.callbacks.MainImageSourceDialogListener;
import app.callbacks.MenuAdapter;
import app.callbacks.SettingsStore;
import app.db.TranslatorDatabase;
import ocr.OcrDataManager;
import translator.util.AdManager;

/**
 * The main screen: translates the input between the app's two languages, saves each translation
 * to the history (type 1) and, on request, to the favourites (type 2). The drawer leads to the
 * other screens.
 */
public class MainActivity extends OcrDownloadActivity {
    /**
     * Input field; translate and saveFavorite both use its trimmed text.
     */
    public EditText mainText;
    /**
     * Translation field; the speak button reads its whole text.
     */
    public EditText secondaryText;
    public TextView fromLanguageText;
    public TextView toLanguageText;
    /**
     * Language codes, compared against first_language_id; saveLanguages persists them under
     * FROM_LANGUAGE and TO_LANGUAGE.
     */
    public String fromLanguage;
    public String toLanguage;
    /**
     * Set only by showTranslation, so saveFavorite stores whatever transliteration the last
     * successful translation left here.
     */
    public String pronunciation = "";

    /**
     * Checked for null before every resume, pause and destroy call, since this class never assigns
     * it.
     */
    public AdView adView;
    public ViewGroup adContainer;
    public Banner startAppBanner;
    public View contentLayout;
    public View newFeatureView;
    public SettingsStore featureSettings;
    public AdManager adManager;

    /** The text-to-speech engine of the screen, configured for the target language. */
    public SpeechEngine engine;
    /**
     * Locale built from toLanguage by EngineLoader.load each time the engine is replaced.
     */
    public Locale engineConfig;
    /**
     * EngineLoader.load hides this button whenever it starts a new engine.
     */
    public View engineButton;
    /**
     * speak ignores every request while this is false; EngineLoader.load resets it to false.
     */
    public boolean engineReady;

    public DrawerLayout drawerLayout;
    public SharedPreferences preferences;
    public TranslatorDatabase database;
    /**
     * Kept in a field because onActivityResult for request 1888 reads the photo location from
     * here, not from the returned intent.
     */
    public Uri cameraImageUri;
    /**
     * With one worker thread, translation requests run one at a time in the order they were
     * started. onDestroy shuts it down.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(findViewById(R.id.toolbar));

        // Holds the language pair, the text size and the active flag.
        preferences = getSharedPreferences("preference_translator_key", MODE_PRIVATE);
        database = new TranslatorDatabase(this);
        featureSettings = new SettingsStore(this);
        // ocrManager and the lists loaded by readOcrLanguages must be ready before canReadLanguage
        // runs from the camera button.
        ocrManager = new OcrDataManager(this);
        readOcrLanguages();
        // The shared engines that the history, favourites and lesson screens speak with.
        SpeechManager.instance.initialize(getApplicationContext(), null, null, null, null);

        mainText = findViewById(R.id.edt_main_text);
        secondaryText = findViewById(R.id.edt_secondary_text);
        fromLanguageText = findViewById(R.id.txt_from_language);
        toLanguageText = findViewById(R.id.txt_to_language);
        contentLayout = findViewById(R.id.ll_content);
        newFeatureView = findViewById(R.id.cv_new_feature);
        adContainer = findViewById(R.id.ad_view_container);
        startAppBanner = findViewById(R.id.startappAdView);
        engineButton = findViewById(R.id.img_speak);

        // On first run the pair defaults to first language into second language.
        fromLanguage = preferences.getString("FROM_LANGUAGE", getString(R.string.first_language_id));
        toLanguage = preferences.getString("TO_LANGUAGE", getString(R.string.second_language_id));
        // Intent extras are applied after the views are found, so the texts get filled, and before
        // showLanguages, so the labels show the pair that was handed in.
        readHistoryExtras(getIntent());
        showLanguages();

        // A single size, in sp with a default of 18, applies to both fields.
        int textSize = preferences.getInt("preference_textsize_key", 18);
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        findViewById(R.id.img_clear).setOnClickListener(new ClearTextsListener(mainText, secondaryText));
        findViewById(R.id.img_swap).setOnClickListener(v -> swapLanguages());
        findViewById(R.id.btn_translate).setOnClickListener(v -> translate());
        findViewById(R.id.img_favorite).setOnClickListener(v -> saveFavorite());
        findViewById(R.id.img_camera).setOnClickListener(v -> showImageSourceDialog());
        engineButton.setOnClickListener(v -> speak(secondaryText.getText().toString()));
        // Once tapped, the banner flag is stored as false, so the banner stays hidden on later
        // launches.
        newFeatureView.setVisibility(featureSettings.isNewFeatureShown() ? View.VISIBLE : View.GONE);
        newFeatureView.setOnClickListener(v -> {
            featureSettings.setNewFeatureShown(false);
            newFeatureView.setVisibility(View.GONE);
        });

        setupDrawer();
        setupAds();
        // Starts the speech engine for the target language; a new loader is made for each start.
        new EngineLoader(this).load();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A row tapped while this screen already exists arrives here. The target language may have
        // changed, so the engine is rebuilt.
        readHistoryExtras(intent);
        showLanguages();
        new EngineLoader(this).load();
    }

    /** A history or favourite row hands on both languages and both texts. */
    public void readHistoryExtras(Intent intent) {
        // Only an intent carrying INPUT_TEXT counts as a history handoff; any other intent leaves
        // the saved languages and the texts untouched.
        if (intent == null || intent.getStringExtra("INPUT_TEXT") == null) return;
        fromLanguage = intent.getStringExtra("FROM_LANGUAGE");
        toLanguage = intent.getStringExtra("TO_LANGUAGE");
        // Persisted so that the next cold start opens with the same pair.
        saveLanguages();
        // Guards a call made before setContentView has found the fields.
        if (mainText != null) {
            mainText.setText(intent.getStringExtra("INPUT_TEXT"));
            secondaryText.setText(intent.getStringExtra("TRANSLATE_TEXT"));
        }
    }

    public void showLanguages() {
        fromLanguageText.setText(languageName(fromLanguage));
        toLanguageText.setText(languageName(toLanguage));
    }

    /**
     * Any code that is not first_language_id, an unknown one included, gets the second language's
     * name.
     */
    public String languageName(String code) {
        return getString(R.string.first_language_id).equals(code)
                ? getString(R.string.first_language_name) : getString(R.string.second_language_name);
    }

    public void saveLanguages() {
        // apply() writes in the background and does not block the UI thread.
        preferences.edit().putString("FROM_LANGUAGE", fromLanguage).putString("TO_LANGUAGE", toLanguage).apply();
    }

    /**
     * Swaps both codes and both texts, so the last translation becomes the new input. The engine
     * is reloaded because the target language changed.
     */
    public void swapLanguages() {
        String language = fromLanguage;
        fromLanguage = toLanguage;
        toLanguage = language;
        saveLanguages();
        showLanguages();
        String text = secondaryText.getText().toString();
        secondaryText.setText(mainText.getText().toString());
        mainText.setText(text);
        new EngineLoader(this).load();
    }

    /** Sends the input to the translation service; the answer fills the second field and the history. */
    public void translate() {
        // Input that is empty or only whitespace sends no request.
        final String input = mainText.getText().toString().trim();
        if (input.isEmpty()) return;
        // Copied so the history row keeps the pair that was asked for, even if the user swaps
        // languages while the request is running.
        final String from = fromLanguage;
        final String to = toLanguage;
        // Bound to the main looper so that showTranslation touches the views on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            String[] result = requestTranslation(getString(R.string.translate_url), input, from, to);
            // result can be null; showTranslation handles that case.
            handler.post(() -> showTranslation(input, from, to, result));
        });
    }

    /** Returns {translation, transliteration}, or null when the service can't be reached. */
    public static String[] requestTranslation(String serviceUrl, String input, String from, String to) {
        try {
            // Only the input text is URL-encoded; the language codes are appended as they are.
            URL url = new URL(serviceUrl + "?client=gtx&sl=" + from + "&tl=" + to + "&dt=t&dt=rm&ie=UTF-8&oe=UTF-8&q="
                    + URLEncoder.encode(input, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Ten seconds each for connecting and for reading. A timeout ends in the catch below
            // and returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) response.append(line).append('\n');
            }
            // Element 0 of the response is a list of segments, and element 0 of each segment is a
            // piece of translated text. For two input sentences that gives two segments, whose
            // texts are joined in order.
            JSONArray values = new JSONArray(response.toString()).getJSONArray(0);
            StringBuilder translation = new StringBuilder();
            for (int i = 0; i < values.length(); i++) {
                JSONArray piece = values.optJSONArray(i);
                // Entries that are not arrays, or whose text is null, are skipped rather than
                // failing the whole answer.
                if (piece != null && !piece.isNull(0)) translation.append(piece.getString(0));
            }
            // The transliteration is the fourth field of the list's second entry. When that entry
            // is missing or shorter than four fields, pronunciation is "".
            JSONArray transliteration = values.optJSONArray(1);
            String pronunciation = transliteration != null && transliteration.length() > 3
                    && !transliteration.isNull(3) ? transliteration.getString(3) : "";
            return new String[]{translation.toString(), pronunciation};
        } catch (Exception e) {
            // Any failure (network, encoding or JSON) returns null, which showTranslation reports
            // as no internet.
            return null;
        }
    }

    /**
     * Runs on the UI thread.
     */
    public void showTranslation(String input, String from, String to, String[] result) {
        if (result == null) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        secondaryText.setText(result[0]);
        pronunciation = result[1];
        // Each successful translation is inserted as type 1 with the current time, including
        // repeats of the same text.
        database.insertHistory(1, System.currentTimeMillis(), input, result[0], pronunciation, from, to);
    }

    public void saveFavorite() {
        String input = mainText.getText().toString().trim();
        String translation = secondaryText.getText().toString().trim();
        // Both fields must be non-empty after trimming; otherwise nothing is saved and no toast is
        // shown.
        if (input.isEmpty() || translation.isEmpty()) return;
        // Each tap calls insertHistory again with type 2 and the current pronunciation.
        database.insertHistory(2, System.currentTimeMillis(), input, translation, pronunciation, fromLanguage, toLanguage);
        Toast.makeText(this, getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
    }

    public void speak(String text) {
        // The speech rate is read again on every call, so a changed setting applies to the next
        // utterance.
        if (engineReady && !text.isEmpty()) {
            engine.tts.setSpeechRate(featureSettings.getSpeechRate());
            // QUEUE_FLUSH cuts off whatever is still being spoken.
            engine.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "main");
        }
    }

    public void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.img_menu).setOnClickListener(v -> drawerLayout.openDrawer(findViewById(R.id.rv_menu)));
        String[] titles = getResources().getStringArray(R.array.menu_titles);
        int[] icons = new int[titles.length];
        // Every entry gets the same icon, and the array is as long as the title list.
        for (int i = 0; i < icons.length; i++) icons[i] = R.drawable.menu_icon;
        RecyclerView menu = findViewById(R.id.rv_menu);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.setAdapter(new MenuAdapter(this, titles, icons, getString(R.string.app_name), getString(R.string.developer_id)));
    }

    public void setupAds() {
        adManager = new AdManager(this);
        // Only one ad source runs: either the StartApp banner gets its listener, or it is hidden
        // and the other ad setup is queued on the container to run after the current layout pass.
        if (adManager.isStartApp()) {
            startAppBanner.setBannerListener(new MainBannerListener(this));
        } else {
            startAppBanner.setVisibility(View.GONE);
            adContainer.post(new MainAdSetupTask(this));
        }
    }

    /** As on the lesson screens: a language that can't be read yet gets its data offered first. */
    public void showImageSourceDialog() {
        // When the language can't be read yet, canReadLanguage has already shown a download offer
        // or a toast, so no source dialog appears.
        if (!canReadLanguage(fromLanguage)) return;
        CharSequence[] sources = {getString(R.string.from_camera), getString(R.string.from_gallery), getString(R.string.from_live_camera)};
        new AlertDialog.Builder(this).setItems(sources, new MainImageSourceDialogListener(this, sources)).show();
    }

    public static void showPlayServicesErrorDialog(MainActivity activity) {
        // The availability status code is shown in brackets after the message.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.google_service_missing) + " (" + status + ")")
                .setPositiveButton(R.string.ok, null).show();
    }

    /** Takes a photo into the app's cache; the result (1888) goes on to text capture. */
    public void launchCamera() {
        try {
            // Photos go into the "images" folder of the cache; mkdirs does nothing if the folder
            // already exists.
            File folder = new File(getCacheDir(), "images/");
            folder.mkdirs();
            File file = File.createTempFile("temp_", ".jpg", folder);
            // The authority, package name plus ".fileprovider", must match the FileProvider
            // declared for the app, or getUriForFile throws.
            cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(cameraIntent, 1888);
        } catch (IOException | ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.device_not_support_activity), Toast.LENGTH_LONG).show();
        }
    }

    public void openCaptureText(Uri image) {
        Intent intent = new Intent(this, CaptureTextActivity.class);
        // The capture screen gets the image and the source language and answers with request code
        // 10.
        intent.putExtra("IMAGE_URI", image);
        intent.putExtra("FROM_LANGUAGE", fromLanguage);
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2084 is checked before the result code because only the overlay permission
        // matters here. Below Android M no overlay permission is needed.
        if (requestCode == 2084) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                ContextCompat.startForegroundService(this, new Intent(this, CBTranslatorWatcherService.class));
            }
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        } else if (requestCode == 1888) {
            openCaptureText(cameraImageUri);
        } else if (requestCode == 1889 && data != null) {
            openCaptureText(data.getData());
        } else if (requestCode == 10 && data != null) {
            // The selected text replaces the input but is not translated until the user taps
            // translate.
            mainText.setText(data.getStringExtra("SELECTED_TEXT"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the result is checked.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted && requestCode == 8) {
            launchCamera();
        } else if (granted && requestCode == 9) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1889);
        } else if (requestCode == 8) {
            Toast.makeText(this, getString(R.string.no_camera_permission), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in both onStart and onResume, and cleared in onStop, so the flag is true only while
        // the screen is started.
        preferences.edit().putBoolean("preference_active", true).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.edit().putBoolean("preference_active", true).apply();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity's own pause.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        preferences.edit().putBoolean("preference_active", false).apply();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // shutdown() only refuses new tasks: a translation already running may still finish and
        // post its result.
        if (adView != null) adView.destroy();
        if (adManager != null) adManager.release();
        if (engine != null) engine.tts.shutdown();
        executor.shutdown();
        super.onDestroy();
    }

    /** Called on the UI thread once the engine speaks the target language. */
    public static void onEngineReady(MainActivity activity) {
        // Applies the current speech rate setting to the new engine.
        activity.engine.tts.setSpeechRate(activity.featureSettings.getSpeechRate());
    }

    /** The screen's text-to-speech engine; configure sets its language. */
    public static final class SpeechEngine {
        public final TextToSpeech tts;

        public SpeechEngine(TextToSpeech tts) {
            this.tts = tts;
        }

        public void configure(Locale locale) {
            int result = tts.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                throw new IllegalStateException("No speech for " + locale);
            }
        }
    }

    /** Starts the engine for the target language; LoadCallback hears when it is up. */
    public static final class EngineLoader {
        public final MainActivity mainActivity;

        public EngineLoader(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        public void load() {
            // The old engine is shut down first, so only one instance is held at a time.
            if (mainActivity.engine != null) mainActivity.engine.tts.shutdown();
            mainActivity.engineReady = false;
            mainActivity.engineButton.setVisibility(View.GONE);
            mainActivity.engineConfig = new Locale(mainActivity.toLanguage);
            // TextToSpeech starts up asynchronously, and LoadCallback.onInit reports the outcome
            // later.
            mainActivity.engine = new SpeechEngine(new TextToSpeech(mainActivity, new LoadCallback(this)));
        }

        public static final class LoadCallback implements TextToSpeech.OnInitListener {
            public final EngineLoader engineLoader;

            public LoadCallback(EngineLoader engineLoader) {
                this.engineLoader = engineLoader;
            }

            @Override
            public void onInit(int status) {
                // A failed start does nothing here, so the speak button stays hidden.
                if (status == TextToSpeech.SUCCESS) {
                    // Moves to the UI thread before the activity's views and engine are touched.
                    engineLoader.mainActivity.runOnUiThread(new MainActivityRefreshRunnable(new ReadyTask(this)));
                }
            }

            /** What MainActivityRefreshRunnable walks back to the activity through. */
            public static final class ReadyTask {
                /**
                 * The chain from ReadyTask through LoadCallback and EngineLoader is the only path
                 * back to mainActivity.
                 */
                public final LoadCallback loadCallback;

                public ReadyTask(LoadCallback loadCallback) {
                    this.loadCallback = loadCallback;
                }
            }
        }
    }
}
