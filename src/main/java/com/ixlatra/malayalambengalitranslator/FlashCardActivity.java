/*
 * Shows flash cards one at a time, either the words of a saved lesson or entries from translation
 * history or favorites, each with its image, meaning, pronunciation and spoken audio. The active
 * list is chosen by currentType: -1 and -2 select the history and favorites entries held in
 * historyItems, and any other value is a lesson id whose words fill words; currentIndex points
 * into that list, and most handlers branch on the same test. On creation the activity restores or
 * picks a list with content, shows its current card through showCurrentCard, and wires the
 * buttons, swipes, the lesson search list and the auto-slide timer. Cards marked remembered are
 * skipped by advanceCard and the swipe handlers, and when none remain the reset panel replaces the
 * card. Sample lessons are loaded from app assets on a worker thread by loadSampleData, and speech
 * goes through the shared SpeechManager engines, whose listeners are attached in onCreate and
 * onRestart and detached in onStop.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import android.text.TextUtils;
import speech.SpeechHelper;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.startapp.sdk.ads.banner.Banner;

import de.hdodenhof.circleimageview.CircleImageView;

import app.lessons.LessonListAdapter;
import app.callbacks.FlashCardBannerListener;
import app.callbacks.FlashCardShowTask;
import app.callbacks.FlashCardVisibilityListener;
import app.callbacks.FlingTouchListener;
import app.callbacks.SettingsStore;
import app.db.HistoryItem;
import app.db.TranslatorDatabase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import app.swipe.OnSpeechReadyListener;
import translator.util.AdManager;
import translator.util.AppUtils;
import translator.util.SpeechManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in public fields of this instance and is shared by the inner listeners,
 * ImageSearchTask and the lifecycle methods; views are touched on the UI thread, while
 * loadSampleData's worker part and ImageSearchTask.doInBackground reach only the database,
 * settings and network.
 */
public class FlashCardActivity extends TTMABaseActivity {
    /**
     * Offset passed to searchLessons, so each lesson query starts from the first match.
     */
    public static final int ZERO = 0;
    public CustomSearchView searchView;
    public LinearLayout historyTypeSpinner;
    public TextView lessonNameText;
    public ListView historyListView;
    public LinearLayout contentLayout;
    public CircleImageView lessonIconView;

    public ImageView normalSpeakButton;
    public ImageView slowSpeakButton;

    public LinearLayout detailLayout;
    public TextView wordText;
    public ImageView wordImageView;
    public TextView pronunciationText;
    public TextView meaningText;
    public CardView noDataCard;
    public MaterialButton installSampleButton;
    public MaterialButton manualCreateButton;
    public ProgressBar installingProgress;
    public MaterialButton rememberButton;
    public LinearLayout flashcardItemLayout;
    public LinearLayout resetLayout;
    public MaterialButton resetButton;

    public ImageView homeButton;
    public ImageView settingsButton;

    public AdView adView;
    public Banner startAppBanner;

    /**
     * Entries of the history or favorites list; used in place of words when currentType is -1 or
     * -2, and each carries the remembered flag that the reset button clears.
     */
    public ArrayList<HistoryItem> historyItems = new ArrayList<>();
    public SettingsStore settingsStore;

    /**
     * Opened in onCreate and closed in onDestroy; used both from the UI thread and from the
     * sample-data worker.
     */
    public TranslatorDatabase database;

    /**
     * Latest image lookup started by showCurrentCard, kept so it can be cancelled when a later
     * lesson card starts one and in onStop.
     */
    public ImageSearchTask imageSearchTask;

    public TextView noDataText;
    public CustomBackIcon backIcon;

    public RequestOptions defaultRequestOptions;

    /**
     * Position in whichever list currentType selects; showCurrentCard and speakCurrent read that
     * list at this index, so it must stay below the list's size.
     */
    public int currentIndex = 0;
    public SwitchMaterial autoSlideSwitch;
    /**
     * Posted on handler after the stored interval in seconds; removed whenever the switch turns
     * off, the search opens or the activity pauses.
     */
    public AutoSlideRunnable autoSlideRunnable = null;
    public Handler handler;
    /**
     * DIRECTION extra from the launching intent, 0 when absent; the back icon opens the lesson
     * detail screen only when it is non-zero.
     */
    public int direction;
    /**
     * -1 shows history entries, -2 favorites, and any other value is the id of the lesson whose
     * words are shown.
     */
    public int currentType = -1;
    /**
     * Utterance ids sent with each speak request; speakCurrent picks one by the word's language,
     * not by the speaking rate.
     */
    public String normalUtteranceId = "6867";
    public String slowUtteranceId = "6868";
    /**
     * Pseudo-lessons for the two history lists, built in onCreate with ids -1 and -2 so they can
     * sit in the lesson picker beside real lessons.
     */
    public Lesson allHistoryLesson;
    public Lesson favoritesLesson;
    /**
     * Rows of the lesson picker: the matching pseudo-lessons first, then real lessons from
     * searchLessons; onItemClick maps a list position straight onto this list.
     */
    public ArrayList lessons = new ArrayList<Lesson>();
    public int currentLessonId = -1;
    public LessonListAdapter lessonAdapter;
    public ArrayList<Word> words = new ArrayList<Word>();
    /**
     * Number of pseudo-lessons at the front of lessons: 2 with no search filter, and 0 to 2 with
     * one.
     */
    public int headerCount = 0;
    /**
     * Worker threads for loadSampleData, so JSON parsing and zip extraction run off the UI thread.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Set only by loadSampleData once the sample install leaves at least one lesson; it gates the
     * back icon's jump to the lesson detail screen.
     */
    public boolean hasLessons = false;
    public AdManager adManager = null;

    /**
     * Last text typed into the search view, read by getNextItems.
     */
    public String searchQuery = "";

    /**
     * Each of the two toasts in speakCurrent is shown once per activity instance, after which its
     * flag stays true.
     */
    public boolean volumeWarningShown = false;
    public boolean languageWarningShown = false;
    /**
     * Both speech listeners lock the two speak buttons while an utterance plays and unlock them
     * when it ends or fails. The callbacks arrive off the main thread, so each view change is
     * posted with runOnUiThread.
     */
    public UtteranceProgressListener normalSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            FlashCardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(false);
                    slowSpeakButton.setEnabled(false);
                }
            });
        }

        // A failed utterance unlocks the buttons so another attempt can be made.
        @Override
        public void onError(String utteranceId) {
            FlashCardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(true);
                    slowSpeakButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            FlashCardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(true);
                    slowSpeakButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            // Speech stopped midway ends as if done.
            onDone(utteranceId);
        }
    };
    /**
     * Same behaviour as normalSpeechListener; it is handed to SpeechManager alongside it in
     * onCreate and onRestart.
     */
    public UtteranceProgressListener slowSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            FlashCardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(false);
                    slowSpeakButton.setEnabled(false);
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            FlashCardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(true);
                    slowSpeakButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            FlashCardActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(true);
                    slowSpeakButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            // Speech stopped midway ends as if done.
            onDone(utteranceId);
        }
    };
    /**
     * Run when SpeechManager reports an engine ready; both ready listeners make both buttons
     * clickable.
     */
    public OnSpeechReadyListener normalSpeakClickListener = new OnSpeechReadyListener() {
        @Override
        public void onReady() {
            normalSpeakButton.setClickable(true);
            slowSpeakButton.setClickable(true);
        }
    };
    public OnSpeechReadyListener slowSpeakClickListener = new OnSpeechReadyListener() {
        @Override
        public void onReady() {
            normalSpeakButton.setClickable(true);
            slowSpeakButton.setClickable(true);
        }
    };

    /**
     * Looks up a picture for a card that has none: doInBackground fetches a search results page
     * and keeps the first image address, and onPostExecute passes the result to
     * LoadFlashCardImageRunnable on the UI thread. Its four parameters are, in order, the search
     * text, an item id, a language code and a list type.
     */
    public final class ImageSearchTask extends AsyncTask<String, Void, Void> {
        /**
         * Held weakly, so a task still running after the activity is gone does not keep it in
         * memory; both phases re-check it before use.
         */
        public WeakReference<FlashCardActivity> activityRef;
        public final FlashCardActivity activity = FlashCardActivity.this;
        /**
         * Empty until a result is found; onPostExecute does nothing while it is empty.
         */
        public String imageUrl = "";
        public String lessonIconKey = "";
        public int typeValue;

        public ImageSearchTask(FlashCardActivity context){
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(String... params) {
            String query = params[0];
            lessonIconKey = params[1];
            String lang = params[2];
            typeValue = Integer.parseInt(params[3]);

            FlashCardActivity flashCardActivity = activityRef.get();
            // Returns before any network work when the activity is gone, destroyed or the task was
            // cancelled.
            if (flashCardActivity == null || isCancelled() || flashCardActivity.isDestroyed()) {
                return null;
            }

            // The URL template comes from resources; its {1} marker is replaced by the language
            // code, and the encoded query is appended at the end.
            String urlWithQuery = flashCardActivity.getString(R.string.image_search_url).replace("{1}", lang);

            try {
                // Encodes with UTF-8 form encoding, so a query of red apple becomes red+apple.
                String encodedQuery = URLEncoder.encode(query, "UTF-8");
                String fetchUrl = urlWithQuery + encodedQuery;
                String html = app.util.AppUtils.fetchPageHtml(fetchUrl);

                this.imageUrl = app.util.AppUtils.getFirstImageSource(html);
            } catch(UnsupportedEncodingException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            if ("".contentEquals(this.imageUrl)) {
                return;
            }
            FlashCardActivity flashCardActivity = activityRef.get();
            // The activity is checked again because it may have been destroyed while the page was
            // fetched.
            if (flashCardActivity == null || isCancelled() || flashCardActivity.isDestroyed()) {
                return;
            }
            try {
                // Clears any pending Glide request on the image view first, so an earlier load
                // cannot finish on top of the new picture.
                Glide.with(flashCardActivity).clear(flashCardActivity.wordImageView);

                // The runnable receives this task, which carries imageUrl, lessonIconKey and
                // typeValue, along with the activity.
                FlashCardActivity.this.runOnUiThread(new LoadFlashCardImageRunnable(this, flashCardActivity));
            }
            catch(Exception e) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_card);
        Intent intent = getIntent();
        direction = intent.getIntExtra("DIRECTION", 0);
        database = new TranslatorDatabase(this);
        settingsStore = new SettingsStore(this);

        adManager = new AdManager(this);
        adView = findViewById(R.id.adView);
        startAppBanner = findViewById(R.id.startappAdView);
        // With the alternative banner active the AdView is hidden and the banner gets a listener;
        // otherwise the AdView loads a request and the banner is removed from the content layout,
        // so only one ad view takes space.
        if(adManager.isStartApp()) {
            if(adView != null) {
                adView.setVisibility(View.GONE);
            }
            if(startAppBanner != null) {
                startAppBanner.setBannerListener(new FlashCardBannerListener(this));
            }
        } else {
            if(adView != null) {
                adView.loadAd(adManager.adRequest);
                adView.setAdListener(new FlashCardVisibilityListener(this));
            }

            if(startAppBanner != null) {
                startAppBanner.setVisibility(View.GONE);
                contentLayout = findViewById(R.id.ll_content_view);
                contentLayout.removeView(startAppBanner);
            }
        }

        // Centre-crop request options with animation and transformations turned off.
        defaultRequestOptions = (RequestOptions) ((RequestOptions) new RequestOptions()
                .centerCrop()
                .dontAnimate())
                .dontTransform();
        wordImageView = findViewById(R.id.word_image);
        wordText = findViewById(R.id.word);
        meaningText = findViewById(R.id.word_meaning);
        lessonIconView = (CircleImageView) findViewById(R.id.img_lesson_icon);
        searchView = (CustomSearchView) findViewById(R.id.sv_search);
        normalSpeakButton = findViewById(R.id.iv_normal_speak);
        slowSpeakButton = findViewById(R.id.iv_slow_speak);
        detailLayout = findViewById(R.id.ll_flashcard_detail);
        pronunciationText = findViewById(R.id.word_pronunciation);
        historyTypeSpinner = findViewById(R.id.history_type_spinner);
        lessonNameText = findViewById(R.id.tv_lesson_name);
        contentLayout = findViewById(R.id.ll_content_view);
        historyListView = (ListView) findViewById(R.id.lv_histories);
        backIcon = findViewById(R.id.img_back);
        settingsButton = findViewById(R.id.img_settings);
        homeButton = findViewById(R.id.img_home);
        noDataCard = (CardView) findViewById(R.id.cv_no_data);
        installSampleButton = (MaterialButton) findViewById(R.id.btn_install_sample_packages);
        manualCreateButton = (MaterialButton) findViewById(R.id.btn_manual_create_flashcard);
        installingProgress = (ProgressBar) findViewById(R.id.pb_installing);
        rememberButton = (MaterialButton) findViewById(R.id.btn_remember_it);
        flashcardItemLayout = (LinearLayout) findViewById(R.id.ll_flashcard_item);
        resetLayout = (LinearLayout) findViewById(R.id.ll_flashcard_reset);
        resetButton = (MaterialButton) findViewById(R.id.btn_reset_flashcard);
        noDataText = (TextView) findViewById(R.id.txt_no_data_desc);

        // The install button starts hidden; onStart, showNoData and loadSampleData reveal it only
        // when pre-sample data exists.
        if(installSampleButton != null)
            installSampleButton.setVisibility(View.GONE);

        // Clears every remembered flag on the active list and returns to its first card; when
        // auto-slide is on, the card is not redrawn here.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentType != -1 && currentType != -2) {
                    for (Word word : words) {
                        word.remembered = false;
                    }
                }
                else {
                    for (HistoryItem history: historyItems) {
                        history.remembered = false;
                    }
                }
                currentIndex = 0;
                rememberButton.setVisibility(View.VISIBLE);
                resetLayout.setVisibility(View.GONE);
                flashcardItemLayout.setVisibility(View.VISIBLE);

                if(!settingsStore.isAutoSlide()) {
                    showCurrentCard();
                }
            }
        });

        // Marks the current card remembered, then advanceCard moves to the next unremembered card
        // or shows the reset panel. The size check keeps an index beyond the list from throwing.
        rememberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentType != -1 && currentType != -2) {
                    if(currentIndex < words.size()) {
                        Word word = words.get(currentIndex);
                        word.remembered = true;
                    }
                }
                else {
                    if(currentIndex < historyItems.size()) {
                        HistoryItem history = historyItems.get(currentIndex);
                        history.remembered = true;
                    }
                }
                advanceCard();
            }
        });

        manualCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the lesson editor with BUSINESS_DIRECTION 4; CLEAR_TOP brings back an
                // existing instance from the task and drops the activities above it.
                Intent intent = new Intent(FlashCardActivity.this, AddLessonActivity.class);
                intent.putExtra("BUSINESS_DIRECTION", 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Swaps the choice buttons for a progress bar and runs loadSampleData on the executor, so
        // asset parsing and zip extraction stay off the UI thread.
        installSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installSampleButton.setVisibility(View.GONE);
                manualCreateButton.setVisibility(View.GONE);
                installingProgress.setVisibility(View.VISIBLE);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        loadSampleData();
                    }
                });
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FlashCardActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Takes and releases the speech manager's lock before its instance is used
        synchronized (SpeechManager.class) {
        }
        // Passes the application context rather than the activity; the same listeners are attached
        // again in onRestart after onStop removes them.
        SpeechManager.instance.initialize(this.getApplicationContext(), this.normalSpeechListener, this.slowSpeechListener, this.normalSpeakClickListener, this.slowSpeakClickListener);

        autoSlideRunnable = new AutoSlideRunnable(this, 1);

        this.handler = new Handler();

        // LESSON_ID 0 means no lesson was requested, so the last viewed type is read from
        // preferences. A stored lesson id is kept only if that lesson still exists; otherwise
        // currentLessonId stays -1 and the history list is the starting point.
        int lessonId = getIntent().getIntExtra("LESSON_ID", 0);
        if(lessonId == 0) {
            int lessonAbnormalId = settingsStore.preferences.getInt("LAST_VIEW_FLASHCARD_TYPE", -1);
            boolean isAbnormal = lessonAbnormalId == -1 || lessonAbnormalId == -2;
            if(isAbnormal) {
                currentLessonId = settingsStore.preferences.getInt("LAST_VIEW_FLASHCARD_TYPE", -1);
            }
            else {
                Lesson lesson = database.getLessonById(lessonAbnormalId);
                if(lesson != null) {
                    currentLessonId = settingsStore.preferences.getInt("LAST_VIEW_FLASHCARD_TYPE", -1);
                }
            }
        }
        else {
            currentLessonId = lessonId;
        }

        autoSlideSwitch = (SwitchMaterial)findViewById(R.id.icon_switch);
        currentIndex = 0;

        // Pseudo-lesson for the full history, titled by the first history_type_arrays entry, while
        // favorites below use the second. Its empty iconUri makes loadLessonIcon fall back to the
        // built-in drawables.
        allHistoryLesson = new Lesson();
        allHistoryLesson.lessonId = -1;
        allHistoryLesson.title = getResources().getStringArray(R.array.history_type_arrays)[0];
        allHistoryLesson.iconUri = "";

        favoritesLesson = new Lesson();
        favoritesLesson.lessonId = -2;
        favoritesLesson.title = getResources().getStringArray(R.array.history_type_arrays)[1];
        favoritesLesson.iconUri = "";

        // At this point the two pseudo-lessons occupy positions 0 and 1, which the later fallback
        // loops rely on by starting at index 2.
        lessons.add(allHistoryLesson);
        lessons.add(favoritesLesson);
        headerCount = 2;

        // First page of lessons: offset ZERO, up to 15 rows, no filter.
        ArrayList list = database.searchLessons(ZERO, 15, "");
        lessons.addAll(list);

        // After a process restart the saved type and index replace the intent and preference
        // choice, and the list is reloaded so the saved index points into data again. The fallback
        // checks below can still replace this choice.
        if(savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
            currentType = savedInstanceState.getInt("CURRENT_TYPE", -1);
            currentLessonId = currentType;
            if(currentType != -1 && currentType != -2) {
                words.clear();
                words.addAll(database.listWordsInLesson(currentType));
            } else {
                historyItems.clear();
                if(currentType == -1)
                    historyItems.addAll(database.listHistoryByType(1));
                else
                    historyItems.addAll(database.listHistoryByType(2));
            }
        }

        String[] arraySpinner = new String[lessons.size()];
        for(int i = 0; i < lessons.size(); i++) {
            arraySpinner[i] = ((Lesson)lessons.get(i)).title;
            int lessonId2 = ((Lesson)lessons.get(i)).lessonId;
        }

        // A history list with no entries falls back to the first lesson that has words, saved as
        // the new last type; if no lesson has words, the empty history list stays selected.
        // Example: history empty, lessons at positions 2 and 3 with 0 and 5 words, so the lesson
        // at position 3 is chosen.
        boolean isAbnormal = currentLessonId == -1 || currentLessonId == -2;
        if(isAbnormal) {
            int count = 0;
            if(currentLessonId == -1) {
                int wordCount = database.countHistoryOfType1("", "created_date", "DESC");
                if(wordCount > 0) {
                    count = 1;
                }
            } else {
                int wordCount = database.countHistoryOfType2("", "created_date", "DESC");
                if(wordCount > 0) {
                    count = 1;
                }
            }

            if(count == 0) {
                for (int i = 2; i < lessons.size(); i++) {
                    int wordCount = database.countWordsInLesson(((Lesson) lessons.get(i)).lessonId);
                    if (wordCount > 0) {
                        currentLessonId = ((Lesson) lessons.get(i)).lessonId;
                        currentType = currentLessonId;
                        settingsStore.setLastFlashcardType(currentLessonId);
                        break;
                    }
                }
            }
        }
        else {
            // A lesson with no words is replaced by the first lesson that has words, in the same
            // way; currentType follows from currentLessonId just below.
            int wordCount = database.countWordsInLesson(currentLessonId);
            if(wordCount == 0) {
                // Select the first lesson that has words
                for (int i = 2; i < lessons.size(); i++) {
                    int wordCount2 = database.countWordsInLesson(((Lesson) lessons.get(i)).lessonId);
                    if (wordCount2 > 0) {
                        currentLessonId = ((Lesson) lessons.get(i)).lessonId;
                        settingsStore.setLastFlashcardType(currentLessonId);
                        break;
                    }
                }
            }
        }

        // Loads the chosen list and shows its current card; for a lesson, the title and icon come
        // from its database row.
        if(currentLessonId != -1 && currentLessonId != -2) {
            words.clear();
            words.addAll(database.listWordsInLesson(currentLessonId));
            currentType = currentLessonId;
            Lesson lesson = database.getLessonById(currentType);
            lessonNameText.setText(lesson.title);
            loadLessonIcon(database.getLessonById(currentLessonId));
            showCurrentCard();
        }
        else {
            currentType = currentLessonId;
            if(currentLessonId == -1) {
                historyItems.clear();
                historyItems.addAll(database.listHistoryByType(1));
                lessonNameText.setText(getResources().getStringArray(R.array.history_type_arrays)[0]);
            }
            else {
                historyItems.clear();
                historyItems.addAll(database.listHistoryByType(2));
                lessonNameText.setText(getResources().getStringArray(R.array.history_type_arrays)[1]);
            }
            showCurrentCard();
        }

        // The slow button speaks at rate 0.2 and the normal one at 1.0, each after
        // AppUtils.startFadeIn runs on the tapped button.
        slowSpeakButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.startFadeIn(FlashCardActivity.this, slowSpeakButton);
                speakCurrent(0.2f);
            }
        });

        normalSpeakButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.startFadeIn(FlashCardActivity.this, normalSpeakButton);
                speakCurrent(1.0f);
            }
        });

        // Returns early when the new state matches the stored setting, so setChecked in onResume
        // does not post a second timer; onResume then calls scheduleAutoSlide itself. Turning it
        // on posts the first slide after the interval, for example 5 seconds gives 5000 ms.
        autoSlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b == settingsStore.isAutoSlide()) {
                    return;
                }
                if(!b) {
                    handler.removeCallbacks(autoSlideRunnable);
                    settingsStore.setAutoSlide(false);
                } else {
                    handler.postDelayed(autoSlideRunnable, settingsStore.getFlashcardInterval() * 1000L);
                    settingsStore.setAutoSlide(true);
                }
            }
        });

        // Swipes on the card: a right swipe steps back to the previous unremembered card, a left
        // swipe moves forward through advanceCard.
        detailLayout.setOnTouchListener(new FlingTouchListener(this) {
            @Override
            public void onSwipeRight() {
                if(currentType != -1 && currentType != -2) {
                    // Walks backwards, wrapping from index 0 to the end, until it finds an
                    // unremembered card or comes back to currentIndex. Example with remembered
                    // flags [false, true, true] and currentIndex 2: card 1 is remembered, card 0
                    // is not, so card 0 is shown.
                    int nextIndex = currentIndex > 0 ? currentIndex : words.size();
                    do {
                        nextIndex--;
                        if(nextIndex == currentIndex) {
                            break;
                        }
                        if(!words.get(nextIndex).remembered) {
                            break;
                        }
                        if(nextIndex <= 0) {
                            nextIndex = words.size();
                        }
                    }
                    while(true);
                    // Back at the start: if that card is remembered too, every card is, and -1
                    // selects the reset panel; otherwise the same card is shown again.
                    if(nextIndex == currentIndex && words.get(nextIndex).remembered) {
                        nextIndex = -1;
                    }
                    if(nextIndex >= 0) {
                        currentIndex = nextIndex;
                        flashcardItemLayout.setVisibility(View.VISIBLE);
                        resetLayout.setVisibility(View.GONE);
                        showCurrentCard();
                    }
                    else {
                        flashcardItemLayout.setVisibility(View.GONE);
                        resetLayout.setVisibility(View.VISIBLE);
                        rememberButton.setVisibility(View.GONE);
                    }
                }
                else {
                    // Same backward search over the history entries.
                    int nextIndex = currentIndex > 0 ? currentIndex : historyItems.size();
                    do {
                        nextIndex--;
                        if(nextIndex == currentIndex) {
                            break;
                        }
                        if(!historyItems.get(nextIndex).remembered) {
                            break;
                        }
                        if(nextIndex <= 0) {
                            nextIndex = historyItems.size();
                        }
                    }
                    while(true);
                    if(nextIndex == currentIndex && historyItems.get(nextIndex).remembered) {
                        nextIndex = -1;
                    }
                    if(nextIndex >= 0) {
                        currentIndex = nextIndex;
                        flashcardItemLayout.setVisibility(View.VISIBLE);
                        resetLayout.setVisibility(View.GONE);
                        showCurrentCard();
                    }
                    else {
                        flashcardItemLayout.setVisibility(View.GONE);
                        resetLayout.setVisibility(View.VISIBLE);
                        rememberButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                advanceCard();
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                collapseSearch();
                return super.onTouch(view, event);
            }
        });

        lessonAdapter = new LessonListAdapter(this, lessons);

        historyListView.setAdapter(lessonAdapter);

        // Tapping the lesson title area opens the lesson picker.
        historyTypeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch(FlashCardActivity.this);
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes lessons directly, pseudo-lessons included. The chosen id is
            // saved as the last type, and the list is reloaded with currentIndex reset only when
            // the choice differs from currentType, so picking the same list keeps its position and
            // remembered flags.
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                settingsStore.setLastFlashcardType(((Lesson)lessons.get(position)).lessonId);

                if(((Lesson)lessons.get(position)).lessonId != -1 &&
                        ((Lesson)lessons.get(position)).lessonId != -2) {
                    if(currentType != ((Lesson)lessons.get(position)).lessonId) {
                        words.clear();
                        words.addAll(database.listWordsInLesson(((Lesson)lessons.get(position)).lessonId));
                        currentIndex = 0;
                    }
                } else {
                    if(((Lesson)lessons.get(position)).lessonId == -1) {
                        if(currentType != ((Lesson)lessons.get(position)).lessonId) {
                            historyItems.clear();
                            historyItems.addAll(database.listHistoryByType(1));
                            currentIndex = 0;
                        }
                    } else if(((Lesson)lessons.get(position)).lessonId == -2) {
                        if(currentType != ((Lesson)lessons.get(position)).lessonId) {
                            historyItems.clear();
                            historyItems.addAll(database.listHistoryByType(2));
                            currentIndex = 0;
                        }
                    }
                }
                // Assigned only after the comparisons above, which need the previous value.
                currentType = ((Lesson)lessons.get(position)).lessonId;

                // An empty list hides the card area.
                if(((Lesson)lessons.get(position)).lessonId != -1 &&
                        ((Lesson)lessons.get(position)).lessonId != -2) {
                    if(words.size()> 0) {
                        showCurrentCard();
                    }
                    else {
                        detailLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    if(historyItems.size() > 0) {
                        showCurrentCard();
                    }
                    else {
                        detailLayout.setVisibility(View.GONE);
                    }
                }

                lessonNameText.setText(((Lesson)lessons.get(position)).title);
                loadLessonIcon(((Lesson)lessons.get(position)));

                // Closes the picker and restarts the auto-slide delay from now.
                collapseSearch();
                scheduleAutoSlide();
            }
        });

        ProgressBar spinner = new ProgressBar(this);
        spinner.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int loadedItemLastIndex = firstVisibleItem + visibleItemCount;
                if(loadedItemLastIndex == totalItemCount) {
                    getNextItems();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                lessons.clear();
                int tempCount = 0;
                if("".equals(query)) {
                    lessons.add(allHistoryLesson);
                    lessons.add(favoritesLesson);
                    tempCount = 2;
                }
                else {
                    if(allHistoryLesson.title.toUpperCase().contains(query.toUpperCase())) {
                        tempCount = 1;
                        lessons.add(allHistoryLesson);
                    }

                    if(favoritesLesson.title.toUpperCase().contains(query.toUpperCase())) {
                        tempCount++;
                        lessons.add(favoritesLesson);
                    }
                }
                headerCount = tempCount;
                ArrayList list = database.searchLessons(ZERO, 15, query);
                lessons.addAll(list);
                lessonAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                searchQuery = query;
                lessons.clear();
                int tempCount = 0;
                if("".equals(query)) {
                    lessons.add(allHistoryLesson);
                    lessons.add(favoritesLesson);
                    tempCount = 2;
                }
                else {
                    if(allHistoryLesson.title.toUpperCase().contains(query.toUpperCase())) {
                        tempCount = 1;
                        lessons.add(allHistoryLesson);
                    }

                    if(favoritesLesson.title.toUpperCase().contains(query.toUpperCase())) {
                        tempCount++;
                        lessons.add(favoritesLesson);
                    }
                }
                headerCount = tempCount;
                ArrayList list = database.searchLessons(ZERO, 15, query);
                lessons.addAll(list);
                lessonAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // Opening the search pauses auto-slide; closing it or picking a lesson schedules it again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch(FlashCardActivity.this);
                if(handler != null) {
                    handler.removeCallbacks(autoSlideRunnable);
                }
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                collapseSearch();
                scheduleAutoSlide();
                return false;
            }
        });

        // A tap on the card area closes the lesson search.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseSearch();
            }
        });

        // Goes to the detail screen of the current lesson only for a real lesson, a non-zero
        // DIRECTION extra and once hasLessons is set; otherwise it acts as the system back key.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentType != -1 && currentType != -2 && direction != 0 && hasLessons) {
                    Intent intent = new Intent(FlashCardActivity.this, LessonDetailActivity.class);
                    intent.putExtra("LESSON_ID", currentType);
                    intent.putExtra("DIRECTION", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else {
                    onBackPressed();
                }
            }
        });

        settingsButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlashCardActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing while auto-slide is off. Removing the pending runnable first keeps a single
     * timer queued, so repeated calls restart the delay instead of stacking slides.
     */
    public void scheduleAutoSlide() {
        if(settingsStore.isAutoSlide()) {
            handler.removeCallbacks(autoSlideRunnable);
            handler.postDelayed(autoSlideRunnable, settingsStore.getFlashcardInterval() * 1000L);
        }
    }

    /**
     * Static form that takes the activity as a parameter. It stops any speech on both engines,
     * hides the lesson title and icon, places the search view before the back icon and shows the
     * lesson list; collapseSearch undoes each of these view changes.
     */
    public static void openSearch(FlashCardActivity flashCardActivity) {
        // Takes and releases the speech manager's lock before reading its engines
        synchronized (SpeechManager.class) {
        }
        if(SpeechManager.firstTts != null && SpeechManager.firstTts.isSpeaking()) {
            SpeechManager.firstTts.stop();
        }
        if(SpeechManager.secondTts != null && SpeechManager.secondTts.isSpeaking()) {
            SpeechManager.secondTts.stop();
        }
        flashCardActivity.lessonNameText.setVisibility(View.GONE);
        flashCardActivity.lessonIconView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flashCardActivity.searchView.getLayoutParams();
        // The RelativeLayout rule lays the search view out on the start side of the back icon,
        // leaving room for the expanded field.
        layoutParams.addRule(RelativeLayout.START_OF, R.id.img_back);

        flashCardActivity.historyListView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the title row, hides the lesson list, drops the layout rule added by openSearch and
     * collapses the search field; called from touches, lesson picks, closing the search and
     * onPause.
     */
    public void collapseSearch() {
        lessonNameText.setVisibility(View.VISIBLE);
        lessonIconView.setVisibility(View.VISIBLE);
        historyListView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.START_OF);
        searchView.onActionViewCollapsed();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
        currentType = savedInstanceState.getInt("CURRENT_TYPE", -1);
    }

    @Override
    public void onDestroy()
    {
        if (database != null)
        {
            database.close();
        }
        if(adView != null)
        {
            adView.setAdListener(null);
            if(contentLayout != null) {
                contentLayout.removeView(adView);
            }
            adView.destroy();
        }
        if (startAppBanner != null)
        {
            startAppBanner.setBannerListener(null);
            if(contentLayout != null) {
                contentLayout.removeView(startAppBanner);
            }
        }
        adManager.release();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Takes and releases the speech manager's lock before reading its engines
        synchronized (SpeechManager.class) {
        }
        if (SpeechManager.firstTts != null && SpeechManager.firstTts.isSpeaking()) {
            SpeechManager.firstTts.stop();
        }

        if(SpeechManager.secondTts != null && SpeechManager.secondTts.isSpeaking()) {
            SpeechManager.secondTts.stop();
        }
        if(handler != null) {
            handler.removeCallbacks(autoSlideRunnable);
        }
        if (this.adView != null)
        {
            this.adView.pause();
        }
        collapseSearch();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(settingsStore.isAutoSlide()) {
            autoSlideSwitch.setChecked(true);
        } else {
            autoSlideSwitch.setChecked(false);
        }
        scheduleAutoSlide();
        if(adView != null)
            adView.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putInt("CURRENT_INDEX", currentIndex);
        outState.putInt("CURRENT_TYPE", currentType);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!settingsStore.preferences.getBoolean("INSTALL_SAMPLE_DATA", false)) {
            detailLayout.setVisibility(View.GONE);
            noDataCard.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            installSampleButton.setVisibility(View.GONE);
            manualCreateButton.setVisibility(View.GONE);
            installingProgress.setVisibility(View.VISIBLE);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadSampleData();
                }
            });
        }
        else {
            // A positive count for the empty name is taken as having lesson data.
            boolean hasLessonData = database.countLessonsByName("") > 0;
            int historyCount = 0;
            // COUNT(*) returns one row even for an empty table, so the cursor has a first row to
            // read.
            Cursor cursor = database.getReadableDatabase().rawQuery("SELECT COUNT(*) AS countResult FROM history", null);
            if(cursor != null) {
                cursor.moveToFirst();
                historyCount = cursor.getInt(cursor.getColumnIndex("countResult"));
                cursor.close();
            }
            if(historyCount <= 0 && !hasLessonData) {
                detailLayout.setVisibility(View.GONE);
                noDataCard.setVisibility(View.VISIBLE);
                installingProgress.setVisibility(View.GONE);
                // The install button appears only when pre-sample data exists; the create button
                // appears in any case.
                if(AppUtils.hasPresampleData(this)) {
                    installSampleButton.setVisibility(View.VISIBLE);
                }
                manualCreateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // onStop detached the speech listeners, and a word cut short there never reports done.
        SpeechManager.instance.initialize(this.getApplicationContext(), this.normalSpeechListener, this.slowSpeechListener, this.normalSpeakClickListener, this.slowSpeakClickListener);
        normalSpeakButton.setEnabled(true);
        slowSpeakButton.setEnabled(true);
    }

    @Override
    public void onStop()
    {
        if (this.imageSearchTask != null)
        {
            this.imageSearchTask.cancel(true);
        }
        // Takes and releases the speech manager's lock before reading its engines
        synchronized (SpeechManager.class) {
        }
        if (SpeechManager.firstTts != null) {
            if (SpeechManager.firstTts.isSpeaking()) {
                SpeechManager.firstTts.stop();
            }
            SpeechManager.firstTts.setOnUtteranceProgressListener(null);
        }

        if (SpeechManager.secondTts != null) {
            if (SpeechManager.secondTts.isSpeaking()) {
                SpeechManager.secondTts.stop();
            }
            SpeechManager.secondTts.setOnUtteranceProgressListener(null);
        }
        super.onStop();
    }

    /**
     * Called from the lesson list's scroll listener whenever the last loaded row is visible.
     */
    void getNextItems() {
        // Paging is not implemented; only the matching lesson count is queried
        database.countLessonsByName(searchQuery);
    }

    /**
     * iconUri is a file name relative to the app's files directory, as written by loadSampleData.
     * A missing file, or a real lesson without an icon, shows the unavailable picture, while the
     * pseudo-lessons -1 and -2 get the history and favorite drawables; each Glide load is preceded
     * by clear on the same view.
     */
    public void loadLessonIcon(Lesson lesson) {
        if (!TextUtils.isEmpty(lesson.iconUri)) {
            File defaultImageFile = new File(getFilesDir() + "/" + lesson.iconUri);

            if (defaultImageFile.exists()) {
                Glide.with(FlashCardActivity.this).clear(lessonIconView);

                RequestBuilder builder = Glide.with(FlashCardActivity.this).asDrawable();
                builder = builder.load(Uri.fromFile(defaultImageFile));
                ((RequestBuilder) builder.dontAnimate()).into(lessonIconView);
            } else {
                lessonIconView.setImageResource(R.drawable.icn_imageunavailable);
            }
        } else {
            if (lesson.lessonId == -1) {
                Glide.with(FlashCardActivity.this).clear(lessonIconView);

                ((RequestBuilder) Glide.with(FlashCardActivity.this)
                        .asDrawable().load(R.drawable.history).dontAnimate()).into(lessonIconView);
            } else if (lesson.lessonId == -2) {
                Glide.with(FlashCardActivity.this).clear(lessonIconView);
                ((RequestBuilder) Glide.with(FlashCardActivity.this)
                        .asDrawable().load(R.drawable.favorite).dontAnimate()).into(lessonIconView);
            } else {
                lessonIconView.setImageResource(R.drawable.icn_imageunavailable);
            }
        }
    }

    /**
     * Runs on an executor thread and touches views only through runOnUiThread. It reads a JSON
     * list of lessons from the assets, creates any lesson or word not yet stored, then copies
     * matching images out of a zip asset and links them to those rows. Each normal exit marks the
     * sample data as installed, so onStart does not start it again.
     */
    public void loadSampleData() {
        String dataFileName = getString(R.string.presample_local_json_file);
        // No JSON file is configured: mark the install done and show the manual-create choices.
        if("".equals(dataFileName)) {
            settingsStore.setSampleDataInstalled();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    installingProgress.setVisibility(View.GONE);
                    if(AppUtils.hasPresampleData(FlashCardActivity.this)) {
                        installSampleButton.setVisibility(View.VISIBLE);
                    }
                    noDataText.setVisibility(View.VISIBLE);
                    manualCreateButton.setVisibility(View.VISIBLE);
                }
            });
            return;
        }

        // An unreadable asset also counts as installed, and FlashCardShowTask is then run on the
        // UI thread.
        String sampleJson = AppUtils.readAssetText(this, dataFileName);
        if(sampleJson == null) {
            settingsStore.setSampleDataInstalled();
            runOnUiThread(new FlashCardShowTask(this));
            return;
        }

        // Map archive entry names to the rows they illustrate: lesson icons by their lessonIcon
        // value, word images by the lesson name plus the word's icon.
        HashMap<String, Integer> iconLessons = new HashMap<String, Integer>();
        HashMap<String, Long> iconWords = new HashMap<String, Long>();
        String lessonName = "";

        // Loading JSON sample
        try {
            // Expected shape: an array of objects with lessonName, lessonIcon and a words array
            // whose items have term, definition, fromLanguage, toLanguage, icon and pronunciation.
            // A missing key throws JSONException, which ends parsing, and the lessons and words
            // already saved remain.
            JSONArray jsonArray = new JSONArray(sampleJson);
            // Iterate through the top-level elements of the data array
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Read the lesson name and icon
                lessonName = jsonObject.getString("lessonName");
                String lessonIcon = jsonObject.getString("lessonIcon");

                int lessonId;
                // Lessons are matched by name, so running the install again reuses existing rows
                // instead of adding duplicates.
                Lesson lessonRs = database.getLessonByName(lessonName);
                if (lessonRs == null) {
                    lessonRs = database.insertLesson(lessonName);
                    iconLessons.put(lessonIcon, lessonRs.lessonId);
                    lessonId = lessonRs.lessonId;
                } else {
                    iconLessons.put(lessonIcon, lessonRs.lessonId);
                    lessonId = lessonRs.lessonId;
                }

                JSONArray jsonWordArray = jsonObject.getJSONArray("words");

                for (int j = 0; j < jsonWordArray.length(); j++) {
                    JSONObject jsonWordObject = jsonWordArray.getJSONObject(j);
                    String term = jsonWordObject.getString("term");
                    String definition = jsonWordObject.getString("definition");
                    String firstLang = jsonWordObject.getString("fromLanguage");
                    String secondLang = jsonWordObject.getString("toLanguage");
                    // Example: lesson Animals with icon cat.png gives the key Animals/cat.png,
                    // which must equal the zip entry's path.
                    String iconKey = lessonName + "/" + jsonWordObject.getString("icon");
                    String pronunciation = jsonWordObject.getString("pronunciation");

                    Word word = database.getWordByText(lessonId, term);
                    long wordId;
                    // An id of 0 means no stored word has this term in the lesson; only then is a
                    // new row saved.
                    if (word.id == 0) {
                        wordId = database.saveWord(lessonId, 0, term, definition, firstLang, secondLang, new Date().getTime(), pronunciation, null);
                        iconWords.put(iconKey, wordId);
                    } else {
                        wordId = word.id;
                        iconWords.put(iconKey, wordId);
                    }
                }
            }
        } catch (JSONException e) {
        }

        // No zip asset is configured: the words are kept without pictures and the manual-create
        // choices are shown.
        String packageName = getString(R.string.presample_local_data_file);
        if("".equals(packageName)) {
            settingsStore.setSampleDataInstalled();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    installingProgress.setVisibility(View.GONE);
                    if(AppUtils.hasPresampleData(FlashCardActivity.this)) {
                        installSampleButton.setVisibility(View.VISIBLE);
                    }
                    noDataText.setVisibility(View.VISIBLE);
                    manualCreateButton.setVisibility(View.VISIBLE);
                }
            });
            return;
        }

        // Streams the zip asset entry by entry; directories are skipped, and other entries are
        // extracted only when their name is a key in one of the two maps.
        try (ZipInputStream zin = new ZipInputStream(this.getAssets().open(packageName))) {

            ZipEntry ze = null;

            long currentId = 0;

            while ((ze = zin.getNextEntry()) != null) {

                if (ze.isDirectory()) {

                    continue;
                }

                if (iconLessons.containsKey(ze.getName())){
                    currentId = iconLessons.get(ze.getName());

                    // Each file gets a fresh random UUID name, drawn again while a file of that
                    // name exists, so an existing file is not overwritten.
                    String filePath = UUID.randomUUID().toString();
                    File extractedFile = new File(getFilesDir() + "/" + filePath);

                    while(extractedFile.exists()) {
                        filePath = UUID.randomUUID().toString();
                        extractedFile = new File(getFilesDir() + "/" + filePath);
                    }

                    // Copies the current entry in 16 KB chunks; zin.read returns -1 at the end of
                    // this entry, not of the whole archive.
                    byte[] buffer = new byte[16384];

                    try (FileOutputStream fos = new FileOutputStream(extractedFile)) {
                        int length;
                        while ((length = zin.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                    } catch (IOException e) {
                        // The toast is shown on the UI thread, as this is a worker thread.
                        runOnUiThread(() -> Toast.makeText(this, getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show());
                    }

                    // Stores only the bare file name; loadLessonIcon resolves it against the files
                    // directory.
                    database.updateLessonIcon((int) currentId, filePath);
                }
                if(iconWords.containsKey(ze.getName())) {
                    currentId = iconWords.get(ze.getName());
                    String filePath = UUID.randomUUID().toString();
                    File extractedFile = new File(getFilesDir() + "/" + filePath);

                    while(extractedFile.exists()) {
                        filePath = UUID.randomUUID().toString();
                        extractedFile = new File(getFilesDir() + "/" + filePath);
                    }
                    byte[] buffer = new byte[16384];

                    try (FileOutputStream fos = new FileOutputStream(extractedFile)) {
                        int length;
                        while ((length = zin.read(buffer)) != -1) {
                            fos.write(buffer, 0, length);
                        }
                    } catch (IOException e) {
                        runOnUiThread(() -> Toast.makeText(this, getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show());
                    }

                    // showCurrentCard resolves the stored name against the files directory in the
                    // same way.
                    database.updateWordImage((int) currentId, filePath);
                }
                zin.closeEntry();
            }
        } catch (IOException e) {
            // A broken sample package still finishes the installation
        }

        settingsStore.setSampleDataInstalled();
        // Back on the UI thread this appends the first 15 lessons to the picker and restores the
        // last viewed list. If that list has no content, the first lesson with words from position
        // 2 on is selected, loaded and highlighted; if none has words, showNoData offers the
        // create and install choices.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                installingProgress.setVisibility(View.GONE);
                ArrayList list = database.searchLessons(ZERO, 15, "");
                lessons.addAll(list);
                currentIndex = 0;
                if(list.size() > 0) {
                    hasLessons = true;
                    resetLayout.setVisibility(View.GONE);
                    detailLayout.setVisibility(View.VISIBLE);
                }
                // The preference default of -1 makes a first run start from the history list.
                currentType = settingsStore.preferences.getInt("LAST_VIEW_FLASHCARD_TYPE", -1);
                currentLessonId = currentType;
                boolean result = true;
                if(currentLessonId == -1 || currentLessonId == -2) {
                    int wordCount = 0;
                    if(currentLessonId == -1) {
                        wordCount = database.countHistoryOfType1("", "created_date", "DESC");
                    } else {
                        wordCount = database.countHistoryOfType2("", "created_date", "DESC");
                    }
                    result = wordCount > 0;
                }
                else {
                    int wordCount = database.countWordsInLesson(currentLessonId);
                    result = wordCount > 0;
                }
                if(!result) {
                    // Select the first lesson that has words
                    for (int i = 2; i < lessons.size(); i++) {
                        int wordCount2 = database.countWordsInLesson(((Lesson) lessons.get(i)).lessonId);
                        if (wordCount2 > 0) {
                            currentLessonId = ((Lesson) lessons.get(i)).lessonId;
                            settingsStore.setLastFlashcardType(currentLessonId);

                            currentType = currentLessonId;
                            if (words != null) {
                                words.clear();
                            } else {
                                words = new ArrayList<Word>();
                            }
                            words.addAll(database.listWordsInLesson(currentType));
                            // Finds the chosen lesson's row in lessons so the title, icon and list
                            // selection all match it.
                            int selectionIndex = 0;
                            for (int i2 = 0; i2 < lessons.size(); i2++) {
                                if (((Lesson) lessons.get(i2)).lessonId == currentType) {
                                    selectionIndex = i2;
                                    break;
                                }
                            }
                            lessonNameText.setText(((Lesson) lessons.get(selectionIndex)).title);
                            loadLessonIcon(((Lesson) lessons.get(selectionIndex)));
                            // Highlights the chosen lesson in the picker list.
                            historyListView.setSelection(selectionIndex);
                            showCurrentCard();
                            result = true;
                            break;
                        }
                    }

                    if (!result) {
                        showNoData();
                    }
                }
            }
        });
    }

    /**
     * Sets only the contents of the no-data card: progress hidden, description and create button
     * shown, and the install button only when pre-sample data exists.
     */
    public void showNoData() {
        installingProgress.setVisibility(View.GONE);
        if(AppUtils.hasPresampleData(this)) {
            installSampleButton.setVisibility(View.VISIBLE);
        }
        noDataText.setVisibility(View.VISIBLE);
        manualCreateButton.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the card at currentIndex from the active list, or hides the card area when that list
     * is empty; currentIndex must be below the list's size. Both branches take the same steps:
     * text, meaning, pronunciation, image and optional auto-speech.
     */
    public void showCurrentCard() {
        pronunciationText.setText("");
        if(currentType != -1 && currentType != -2) {
            if (words.size() > 0) {
                detailLayout.setVisibility(View.VISIBLE);
                noDataCard.setVisibility(View.GONE);
                rememberButton.setVisibility(View.VISIBLE);
                Word word = (Word) words.get(currentIndex);
                String wordPronunciation = word.pronunciation;

                wordImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                wordImageView.setImageResource(R.drawable.icn_imageunavailable);
                if(wordPronunciation == null || "".contentEquals(wordPronunciation)) {
                    pronunciationText.setText("");
                }
                else {
                    // Example: a pronunciation of kat is shown as /kat/.
                    pronunciationText.setText("/" + wordPronunciation + "/");
                }
                meaningText.setText(word.translateText);

                // A word with no stored image starts a web image search in the background. A task
                // started earlier is cancelled, so its picture can't land on this card.
                if(TextUtils.isEmpty(word.imageUri)) {
                    wordImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    wordImageView.setImageResource(R.drawable.icn_imageunavailable);
                    if (this.imageSearchTask != null) this.imageSearchTask.cancel(true);
                    this.imageSearchTask = new ImageSearchTask(this);
                    // The task reads these in order: search text, word id, source language and
                    // lesson id.
                    this.imageSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{word.inputText, String.valueOf(word.id), word.fromLanguage, String.valueOf(word.lessonId)});
                }
                else {
                    // imageUri is a file name inside the app's files directory; a missing file
                    // falls back to the placeholder.
                    File defaultImageFile = new File(getFilesDir() + "/" + word.imageUri);

                    if (defaultImageFile.exists()) {
                        if(!isDestroyed()) {
                            Glide.with(FlashCardActivity.this).clear(wordImageView);
                            RequestBuilder builder = Glide.with(FlashCardActivity.this).asDrawable();
                            builder = builder.load(Uri.fromFile(defaultImageFile));
                            ((RequestBuilder) builder.dontAnimate()).into(wordImageView);
                        }
                        // A stored picture is stretched to fill the view, while the placeholder
                        // stays centred inside it.
                        wordImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        wordImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        wordImageView.setImageResource(R.drawable.icn_imageunavailable);
                    }
                }

                wordText.setText(word.inputText);
                // Auto-speech needs the word's language to match one of the two configured
                // languages and that engine to be ready; the setting_auto_speak preference
                // defaults to on, and the stored speech rate is used.
                if (word.fromLanguage.equals(getString(R.string.first_language_id)) && SpeechManager.isFirstReady() ||
                        word.fromLanguage.equals(getString(R.string.second_language_id)) && SpeechManager.isSecondReady()) {
                    if (settingsStore.preferences.getBoolean("setting_auto_speak", true)) {
                        speakCurrent(settingsStore.getSpeechRate());
                    }
                }
            } else {
                detailLayout.setVisibility(View.GONE);
            }
        }
        else {
            // History entries take the same steps, except that their image search passes the list
            // type in place of a lesson id.
            if(historyItems.size() > 0) {
                detailLayout.setVisibility(View.VISIBLE);
                rememberButton.setVisibility(View.VISIBLE);
                noDataCard.setVisibility(View.GONE);
                HistoryItem historyItem = historyItems.get(currentIndex);
                String wordPronunciation = historyItem.pronunciation;

                wordImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                wordImageView.setImageResource(R.drawable.icn_imageunavailable);
                if(wordPronunciation == null || "".contentEquals(wordPronunciation)) {
                    pronunciationText.setText("");
                }
                else {
                    pronunciationText.setText("/" + wordPronunciation + "/");
                }
                meaningText.setText(historyItem.translateText);

                if(TextUtils.isEmpty(historyItem.imageUri)) {
                    wordImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    wordImageView.setImageResource(R.drawable.icn_imageunavailable);
                    try {
                        Uri uri = Uri.parse("http://translator.example/api/v1/search?q=" + URLEncoder.encode(historyItem.inputText, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {

                    }
                    // History type 1 maps to -1 and any other type to -2, matching the
                    // pseudo-lesson ids, and is sent as the task's fourth parameter.
                    int typeValueTemp = historyItem.historyType == 1 ? -1 : -2;
                    String typeValue = String.valueOf(typeValueTemp);
                    this.imageSearchTask = new ImageSearchTask(this);
                    this.imageSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{historyItem.inputText, String.valueOf(historyItem.id), historyItem.fromLanguage, typeValue});
                }
                else {
                    File defaultImageFile = new File(getFilesDir() + "/" + historyItem.imageUri);

                    if (defaultImageFile.exists()) {
                        if(!isDestroyed()) {
                            Glide.with(FlashCardActivity.this).clear(wordImageView);
                            RequestBuilder builder = Glide.with(FlashCardActivity.this).asDrawable();
                            builder = builder.load(Uri.fromFile(defaultImageFile));
                            ((RequestBuilder) builder.dontAnimate()).into(wordImageView);
                        }
                        wordImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        wordImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        wordImageView.setImageResource(R.drawable.icn_imageunavailable);
                    }
                }

                wordText.setText(historyItem.inputText);
                if (historyItem.fromLanguage.equals(getString(R.string.first_language_id)) && SpeechManager.isFirstReady() ||
                        historyItem.fromLanguage.equals(getString(R.string.second_language_id)) && SpeechManager.isSecondReady()) {
                    if (settingsStore.preferences.getBoolean("setting_auto_speak", true)) {
                        speakCurrent(settingsStore.getSpeechRate());
                    }
                }
            } else {
                detailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Speaks the current card's input text with the engine for its source language. For a lesson
     * word a temporary HistoryItem is filled from the word, so both lists share one path. Rates
     * seen here: 0.2 from the slow button, 1.0 from the normal button and the stored rate for
     * auto-speech.
     */
    public void speakCurrent(float rate) {
        HistoryItem historyItem;
        if(currentType != -1 && currentType != -2) {
            historyItem = new HistoryItem();
            Word word = words.get(currentIndex);
            historyItem.fromLanguage = word.fromLanguage;
            historyItem.inputText = word.inputText;
            historyItem.translateText = word.translateText;
        }
        else {
            historyItem = historyItems.get(currentIndex);
        }
        Locale locale = new Locale(historyItem.fromLanguage);
        TextToSpeech textToSpeech = null;
        String utteranceId = "";

        // The first language uses the first engine with normalUtteranceId and the second language
        // the second engine with slowUtteranceId; any other language leaves textToSpeech null and
        // nothing is spoken. An engine that is not ready also ends the call.
        if(historyItem.fromLanguage.contentEquals(
                getResources().getString(R.string.first_language_id))) {
            textToSpeech = SpeechManager.getFirstTts();
            utteranceId = normalUtteranceId;
            if(!SpeechManager.isFirstReady()) {
                return;
            }
        } else if (historyItem.fromLanguage.contentEquals(
                getResources().getString(R.string.second_language_id))) {
            textToSpeech = SpeechManager.getSecondTts();
            utteranceId = slowUtteranceId;
            if(!SpeechManager.isSecondReady()) {
                return;
            }
        }
        if(textToSpeech == null) {
            return;
        }

        // Speaks only when the engine reports the locale as neither missing data nor unsupported;
        // otherwise a one-time toast is shown.
        if (textToSpeech.isLanguageAvailable(locale) != TextToSpeech.LANG_MISSING_DATA && textToSpeech.isLanguageAvailable(locale) != TextToSpeech.LANG_NOT_SUPPORTED) {
            textToSpeech.setSpeechRate(rate);
            // In silent mode nothing is spoken and a one-time toast is shown instead.
            if (AppUtils.isSilentMode(this)) {
                if(!volumeWarningShown) {
                    Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                    volumeWarningShown = true;
                }
            } else {
                // From Lollipop on, SpeechHelper sends the request; older systems use the speak
                // overload that takes a parameter map, with QUEUE_FLUSH so a new word replaces one
                // still playing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SpeechHelper.speakUtterance(textToSpeech, historyItem.inputText, utteranceId);
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                    textToSpeech.speak(historyItem.inputText, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        } else {
            if(!languageWarningShown) {
                Toast.makeText(this, getString(R.string.language_not_supported), Toast.LENGTH_SHORT).show();
                languageWarningShown = true;
            }
        }
    }

    /**
     * Moves forward to the next card not marked remembered, wrapping past the end, and shows it;
     * when none is left it swaps the card for the reset panel. Example with remembered flags
     * [true, false, true] and currentIndex 2: card 0 is remembered, card 1 is not, so card 1 is
     * shown.
     */
    public void advanceCard() {
        int nextIndex = -2; // -2: the current list has no cards
        if (currentType != -1 && currentType != -2) {
            if(words.size() > 0) {
                nextIndex = (currentIndex + 1) % words.size();
                do {
                    if (nextIndex == currentIndex)
                        break;
                    if (!words.get(nextIndex).remembered)
                        break;
                    nextIndex = (nextIndex + 1) % words.size();
                } while (true);
                // Back at the start: if that card is remembered too, all are, and nextIndex
                // becomes -1; if only the current card is unremembered, it stays shown.
                if (nextIndex == currentIndex && words.get(nextIndex).remembered)
                    nextIndex = -1;
            }
        }
        else {
            if(historyItems.size() > 0) {
                nextIndex = (currentIndex + 1) % historyItems.size();
                do {
                    if (nextIndex == currentIndex)
                        break;
                    if (!historyItems.get(nextIndex).remembered)
                        break;
                    nextIndex = (nextIndex + 1) % historyItems.size();
                } while (true);
                if (nextIndex == currentIndex && historyItems.get(nextIndex).remembered)
                    nextIndex = -1;
            }
        }
        // Any negative value, -1 when all cards are remembered or -2 for an empty list, shows the
        // reset panel.
        if(nextIndex >= 0) {
            currentIndex = nextIndex;
            flashcardItemLayout.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.GONE);
            showCurrentCard();
        }
        else {
            flashcardItemLayout.setVisibility(View.GONE);
            resetLayout.setVisibility(View.VISIBLE);
            rememberButton.setVisibility(View.GONE);
        }
    }
}
