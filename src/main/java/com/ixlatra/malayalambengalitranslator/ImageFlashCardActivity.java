/*
 * Shows the words of one lesson as flash cards, each with a picture, a translation, an optional
 * pronunciation and text-to-speech playback, and lets the user move between cards by swiping or
 * with a timed slideshow. onCreate loads the lesson's words and all lessons from
 * TranslatorDatabase, picks the first card from the LESSON_ID and WORD extras or the saved index,
 * and wires the listeners; showCurrentWord then draws words[currentIndex] after index changes. A
 * word with no stored image starts an ImageSearchTask, which fetches a page, takes its first image
 * source and loads it with Glide. The lifecycle methods stop speech, the slideshow and the image
 * search on pause and stop, and reschedule them on start, resume and restart.
 */
package com.ixlatra.malayalambengalitranslator;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import speech.SpeechHelper;

import com.google.android.gms.ads.AdView;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.startapp.sdk.ads.banner.Banner;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.lessons.LessonListAdapter;
import app.db.TranslatorDatabase;
import app.callbacks.FlingTouchListener;
import helpers.LessonPageLoader;
import app.callbacks.SettingsStore;
import app.swipe.OnSpeechReadyListener;
import translator.util.AdManager;
import translator.util.AppUtils;
import translator.util.SpeechManager;

/**
 * Fields are public so the static helpers hideLessonList and speakWord, and the LessonPageLoader
 * built with this activity, can read and change them.
 */
public class ImageFlashCardActivity extends TTMABaseActivity {

    /**
     * Position in words of the card on screen; forward moves wrap modulo words.size(), and the
     * value survives recreation under the CURRENT_INDEX key.
     */
    public int currentIndex = 0;

    public ImageView wordImage;
    public TextView wordText;
    public TextView meaningText;
    public TextView pronunciationText;
    public ImageView normalSpeakButton;
    public ImageView slowSpeakButton;
    public LinearLayout detailLayout;

    public TextView lessonNameText;
    public LinearLayout lessonTypeSpinner;
    public ImageView dropdownArrow;
    public EditText lessonSearchEdit;
    public ListView lessonListView;
    public ImageView settingsButton;
    public ImageView homeButton;
    public CustomBackIcon backButton;
    public LessonListAdapter lessonAdapter;

    public Lesson currentLesson;
    /**
     * Position of currentLesson in lessons; used for the list's first selection and set again by
     * each lesson click.
     */
    public int lessonIndex;

    public ArrayList<Word> words;
    /**
     * Raw list of Lesson objects given to lessonAdapter; the search watcher clears and refills
     * this same instance, so the adapter keeps showing it after notifyDataSetChanged.
     */
    public ArrayList lessons;

    /**
     * Reposts itself at the end of every run, so one post keeps the slideshow going until
     * removeCallbacks is called.
     */
    public Runnable slideshowRunnable = null;

    public Handler slideshowHandler;

    /**
     * Utterance ids passed with each speak call: words in the first language use normalUtteranceId
     * and words in the second use slowUtteranceId, whatever the speech rate.
     */
    public String normalUtteranceId = "6869";
    public String slowUtteranceId = "6870";

    public TranslatorDatabase wordDatabase;

    public Switch autoPlaySwitch;
    public SettingsStore settings;
    public ProgressBar loadingProgressBar;

    /**
     * Set only after speech initialization in onCreate; showCurrentWord speaks automatically only
     * while it is true.
     */
    public boolean speakEnabled = false;
    /**
     * Set when a page of lessons is scheduled; while true the scroll listener schedules no further
     * page.
     */
    public boolean loadingMore = false;
    /**
     * Page count of lessons loaded so far: 1 once a first page exists or after each search,
     * incremented before each further page is requested.
     */
    public int pageNumber = 0;
    public AdView adView;
    public Banner startAppBanner;
    public LinearLayout contentLayout;
    public AdManager adManager = null;
    public RequestOptions adConfig;
    /**
     * Latest background image search; it is cancelled when a newer search starts and in onStop.
     */
    public ImageSearchTask imageSearchTask;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_flash_card);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The database stays open for the activity's life and is closed in onDestroy.
        this.wordDatabase = new TranslatorDatabase(getApplicationContext());
        this.settings = new SettingsStore(this);
        adManager = new AdManager(this);

        adView = findViewById(R.id.adView);
        startAppBanner = findViewById(R.id.startappAdView);

        contentLayout = findViewById(R.id.ll_content_view);

        // Only one banner is kept: the unused ad view is hidden and removed from contentLayout,
        // and only the AdView branch loads a request here.
        if(adManager.isStartApp()) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                if (contentLayout != null) {
                    contentLayout.removeView(adView);
                }
            }
            if (startAppBanner != null) {
                startAppBanner.setVisibility(View.VISIBLE);
            }

        } else {
            if (adView != null) {
                adView.loadAd(adManager.adRequest);
                adView.setVisibility(View.VISIBLE);
            }
            if (startAppBanner != null) {
                startAppBanner.setVisibility(View.GONE);
                if (contentLayout != null) {
                    contentLayout.removeView(startAppBanner);
                }
            }
        }

        // Glide options applied in ImageSearchTask.onPostExecute to images found on the web: crop
        // to fill, no fade-in, no further transformation.
        adConfig = new RequestOptions()
                .centerCrop()
                .dontAnimate()
                .dontTransform();

        // The interval is read on every tick, so a changed setting takes effect on the next
        // advance. While either engine is speaking, the card is not advanced but the tick is still
        // rescheduled, so the slideshow waits for speech to end. Example: with 4 words and
        // currentIndex 3 the next card is (3 + 1) % 4 = 0.
        slideshowRunnable = new Runnable(){
            @Override
            public void run() {

                int interval = settings.getFlashcardInterval();
                // Auto play new image when TTS is not playing
                TextToSpeech firstSpeech = SpeechManager.firstTts;
                TextToSpeech secondSpeech = SpeechManager.secondTts;
                boolean speaking = (firstSpeech != null && firstSpeech.isSpeaking())
                        || (secondSpeech != null && secondSpeech.isSpeaking());
                if(!speaking) {
                    if(words.size() > 0) {
                        currentIndex = (currentIndex + 1) % words.size();
                        showCurrentWord();
                    }
                }
                // Seconds to milliseconds, e.g. an interval of 5 posts the next tick after 5000
                // ms.
                slideshowHandler.postDelayed(slideshowRunnable, interval * 1000L);
            }
        };

        // Created in onCreate on the main thread, so the runnable and its UI updates run on the
        // main looper; nothing posts to it before this point.
        slideshowHandler = new Handler();

        wordImage = findViewById(R.id.word_image);
        wordText = findViewById(R.id.word);
        meaningText = findViewById(R.id.word_meaning);
        normalSpeakButton = findViewById(R.id.iv_normal_speak);
        slowSpeakButton = findViewById(R.id.iv_slow_speak);
        detailLayout = findViewById(R.id.ll_flashcard_detail);
        pronunciationText = findViewById(R.id.word_pronunciation);

        lessonTypeSpinner = findViewById(R.id.lesson_type_spinner);
        dropdownArrow = findViewById(R.id.img_arrow_spinner);
        lessonNameText = findViewById(R.id.tv_lesson_name);
        lessonSearchEdit = findViewById(R.id.edt_lesson_name);
        lessonListView = findViewById(R.id.lv_lessons);

        backButton = findViewById(R.id.img_back);
        settingsButton = findViewById(R.id.img_settings);
        homeButton = findViewById(R.id.img_home);

        //Initialize speech
        SpeechManager.instance.initialize(getApplicationContext(), normalSpeechListener, slowSpeechListener, normalCallback, slowCallback);
        // The speech initialization above registers the four listeners declared at the end of the
        // class; this flag then allows automatic speech in showCurrentWord.
        speakEnabled = true;
        Intent intent = getIntent();
        // Without the extra the lesson id is 0, and only a lesson with id 0 would match below.
        int lessonId = intent.getIntExtra("LESSON_ID", 0);
        currentIndex = 0;
        // A saved index takes precedence over 0, and a WORD match below takes precedence over
        // both.
        if(savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
        }

        words = wordDatabase.listWordsInLesson(lessonId);


        // The first word whose inputText equals the WORD extra becomes current; a null or
        // unmatched extra leaves the index unchanged.
        String word = intent.getStringExtra("WORD");
        for(int i=0; i<words.size(); i++) {
            if(word != null && words.get(i).inputText.contentEquals(word)) {
                currentIndex = i;
                break;
            }
        }

        autoPlaySwitch = findViewById(R.id.icon_switch);

        this.lessons = wordDatabase.getAllLessons();
        String[] lessonNames = new String[lessons.size()];

        // Finds the lesson whose id equals lessonId; if none matches, currentLesson stays null and
        // the name label keeps its layout text.
        for (int i = 0 ; i < lessons.size() ; i++) {
            lessonNames[i] = ((Lesson) lessons.get(i)).title;
            if((((Lesson) lessons.get(i)).lessonId).intValue() == lessonId) {
                lessonIndex = i;
                currentLesson = (Lesson) lessons.get(i);
            }
        }
        if(currentLesson != null) {
            lessonNameText.setText(currentLesson.title);
        }

        // A saved index can exceed a lesson that now has fewer words, e.g. index 7 with 5 words
        // falls back to 0 before the first draw.
        if (currentIndex >= words.size()) ImageFlashCardActivity.this.currentIndex = 0;
        showCurrentWord();

        lessonAdapter = new LessonListAdapter(ImageFlashCardActivity.this, lessons);
        lessonListView.setAdapter(lessonAdapter);

        // Opening the dropdown swaps the name label for the search field, forces the keyboard up
        // and shows the list; with no lessons nothing changes.
        lessonTypeSpinner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(lessons.size() != 0) {
                    dropdownArrow.setImageResource(R.drawable.ic_baseline_arrow_drop_up_white_72);
                    lessonNameText.setVisibility(View.GONE);
                    lessonSearchEdit.setVisibility(View.VISIBLE);
                    lessonSearchEdit.setFocusable(true);
                    lessonSearchEdit.setFocusableInTouchMode(true);
                    lessonSearchEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    lessonListView.setVisibility(View.VISIBLE);
                }
            }
        });

        lessonListView.setSelection(lessonIndex);

        // Words are reloaded and the index reset only when the clicked lesson has a different id;
        // choosing the current lesson again keeps the card on screen.
        lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {

                lessonIndex = arg2;

                if(words == null || currentLesson.lessonId.intValue() != ((Lesson)lessons.get(arg2)).lessonId.intValue()) {
                    words = wordDatabase.listWordsInLesson(((Lesson)lessons.get(arg2)).lessonId);
                    currentIndex = 0;
                }

                currentLesson = ((Lesson)lessons.get(arg2));
                if (words.size() > 0) {
                    showCurrentWord();
                } else {
                    // An empty lesson hides the card area, since showCurrentWord is not called for
                    // it here.
                    detailLayout.setVisibility(View.GONE);
                }

                lessonNameText.setText(((Lesson)lessons.get(arg2)).title);
                // The clicked row supplies the window token used to hide the keyboard.
                hideLessonList(ImageFlashCardActivity.this, view);
                lessonSearchEdit.setText("");
            }
        });

        // Shown as a list footer while a further page of lessons is loading.
        loadingProgressBar = new ProgressBar(this);
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        if(lessons.size() > 0) {
            pageNumber = 1;
        }

        lessonListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // A page is requested when the last row is visible, no load is pending, and fewer
                // rows are listed than lessons match the search text. Example: first 5, visible
                // 10, total 15, with 40 matches, gives 5 + 10 == 15 and 15 < 40, so page 2 is
                // scheduled.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore && totalItemCount < wordDatabase.countLessonsByName(lessonSearchEdit.getText().toString())) {
                    loadingMore = true;
                    pageNumber = pageNumber+1;
                    lessonListView.addFooterView(loadingProgressBar);
                    // The page number is copied into a local before the loader is posted 100 ms
                    // later.
                    int nextPageNumber = pageNumber;
                    new Handler().postDelayed(new LessonPageLoader(ImageFlashCardActivity.this, nextPageNumber), 100);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        lessonSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces the list with the first 15 lessons matching the text (offset
                // 0, count 15) and restarts paging at page 1.
                lessons.clear();
                lessons.addAll(wordDatabase.searchLessons(0, 15, s.toString()));
                lessonAdapter.notifyDataSetChanged();
                pageNumber = 1;
            }
        });

        slowSpeakButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.startFadeIn(ImageFlashCardActivity.this, slowSpeakButton);
                // Slow playback passes a speech rate of 0.2 to speakWord; the normal button below
                // passes 1.0.
                speakWord(ImageFlashCardActivity.this, 0.2f);
            }
        });

        normalSpeakButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.startFadeIn(ImageFlashCardActivity.this, normalSpeakButton);
                speakWord(ImageFlashCardActivity.this, 1.0f);
            }
        });

        // Turning the switch off cancels the pending tick; turning it on waits one full interval
        // before the first advance. Both branches store the choice so onStart and onResume follow
        // it.
        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!isChecked) {
                    slideshowHandler.removeCallbacks(slideshowRunnable);
                    settings.setAutoSlide(false);
                } else {
                    slideshowHandler.postDelayed(slideshowRunnable, settings.getFlashcardInterval() * 1000L);
                    settings.setAutoSlide(true);
                }
            }
        });

        // Swipes move between cards: right goes back and wraps from the first card to the last,
        // left goes forward modulo the word count. Example with 4 words: right from index 0 gives
        // 3, left from 3 gives 0.
        detailLayout.setOnTouchListener(new FlingTouchListener(this) {

            @Override
            public void onSwipeRight()
            {
                if(currentIndex > 0) {
                    currentIndex = (currentIndex-1);
                } else {
                    currentIndex = words.size() - 1;
                }
                showCurrentWord();
            }
            @Override
            public void onSwipeLeft()
            {
                if(words.size() > 0) {
                    currentIndex = (currentIndex+1) % words.size();
                    showCurrentWord();
                }
            }

            // Any touch on the card closes the lesson list and clears the search text, which makes
            // the watcher reload the first 15 lessons, before the gesture is passed on.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideLessonList(ImageFlashCardActivity.this, v);
                lessonSearchEdit.setText("");
                return super.onTouch(v, event);
            }
        });
    }

    /**
     * Static so it can be called with any instance; the view is used only for its window token
     * when hiding the keyboard.
     */
    public static void hideLessonList(ImageFlashCardActivity activity, View view) {

        activity.lessonNameText.setVisibility(View.VISIBLE);
        activity.lessonSearchEdit.setVisibility(View.GONE);
        activity.dropdownArrow.setImageResource(R.drawable.ic_baseline_arrow_drop_down_white_72);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        activity.lessonListView.setVisibility(View.GONE);
    }

    /**
     * Stores the card position under the key that onCreate and onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save indexes for future reference
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("CURRENT_INDEX", currentIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already read the same value from this bundle, so the card drawn there
        // matches and no redraw is needed.
        currentIndex = savedInstanceState.getInt("CURRENT_INDEX", 0);
    }

    /**
     * Syncs the switch with the stored setting; removing the tick before posting leaves a single
     * pending tick even if the switch listener or onResume also posted one.
     */
    public void onStart() {
        super.onStart();
        if(settings.isAutoSlide()) {
            autoPlaySwitch.setChecked(true);
        } else {
            autoPlaySwitch.setChecked(false);
        }
        if(settings.isAutoSlide()) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
            slideshowHandler.postDelayed(slideshowRunnable, settings.getFlashcardInterval() * 1000L);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onStop detached the speech listeners, and a word cut short there never reports done.
        SpeechManager.instance.initialize(getApplicationContext(), normalSpeechListener, slowSpeechListener, normalCallback, slowCallback);
        normalSpeakButton.setEnabled(true);
        slowSpeakButton.setEnabled(true);
    }

    /**
     * Order: stop the slideshow, cancel the image search, stop both shared engines and detach
     * their progress listeners, hide the keyboard, then call super.
     */
    public void onStop() {
        if(slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
        }
        if(imageSearchTask != null) {
            imageSearchTask.cancel(true);
        }

        if (SpeechManager.firstTts != null) {
            if(SpeechManager.firstTts.isSpeaking())
                SpeechManager.firstTts.stop();

            // With the listener detached, engine callbacks no longer reach this activity's buttons
            // while it is stopped; onRestart runs the speech initialization with the listeners
            // again.
            SpeechManager.firstTts.setOnUtteranceProgressListener(null);
        }

        if (SpeechManager.secondTts != null) {
            if(SpeechManager.secondTts.isSpeaking())
                SpeechManager.secondTts.stop();

            SpeechManager.secondTts.setOnUtteranceProgressListener(null);
        }

        hideKeyboard(lessonSearchEdit);

        super.onStop();
    }

    /**
     * Reschedules the slideshow with a fresh full interval and resumes the AdView.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(settings.isAutoSlide()) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
            slideshowHandler.postDelayed(slideshowRunnable, settings.getFlashcardInterval() * 1000L);
        }
        if(adView != null) {
            adView.resume();
        }
    }

    /**
     * Speech is cut off whenever the activity leaves the foreground; the AdView is paused before
     * super.onPause.
     */
    @Override
    public void onPause() {
        if (SpeechManager.firstTts != null && SpeechManager.firstTts.isSpeaking()) {
            SpeechManager.firstTts.stop();
        }

        if (SpeechManager.secondTts != null && SpeechManager.secondTts.isSpeaking()) {
            SpeechManager.secondTts.stop();
        }

        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Closes the database, detaches both banner listeners, removes the banners from the layout,
     * destroys the AdView and releases the ad manager before super.onDestroy.
     */
    @Override
    public void onDestroy() {

        if(wordDatabase != null) {
            wordDatabase.close();
        }

        if(adView != null) {
            adView.setAdListener(null);
            if(contentLayout != null) {
                contentLayout.removeView(adView);
            }
            adView.destroy();
        }

        if(startAppBanner != null) {
            startAppBanner.setBannerListener(null);
            if(contentLayout != null) {
                contentLayout.removeView(startAppBanner);
            }
        }
        adManager.release();

        super.onDestroy();
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Draws words[currentIndex] and, when allowed, speaks it; with no words it only hides the card
     * area. When words is non-empty, callers must keep currentIndex inside it. The three top-bar
     * buttons are also wired here.
     */
    public void showCurrentWord() {

        pronunciationText.setText("");

        if(words.size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);


            Word word = words.get(currentIndex);

            String pronunciation = word.pronunciation;

            // The placeholder is set first, so a picture from the previous card is never left
            // showing while this card's image is found or loaded.
            wordImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            wordImage.setImageResource(R.drawable.icn_imageunavailable);

            // A non-empty pronunciation is wrapped in slashes, e.g. abc becomes /abc/; null or
            // empty shows nothing.
            if(pronunciation != null && !"".contentEquals(pronunciation)) {
                pronunciationText.setText("/" + pronunciation + "/");
            } else {
                pronunciationText.setText("");
            }

            meaningText.setText(word.translateText);
            // Generate full path to image
               if(!android.text.TextUtils.isEmpty(word.imageUri)) {
                   // imageUri is a name relative to the app's private files directory, e.g.
                   // cat.jpg resolves to that directory plus /cat.jpg.
                   File imageFile = new File(this.getFilesDir() + "/" + word.imageUri);
                   if (imageFile.exists()) {
                       RequestBuilder builder = Glide.with(this).asBitmap();

                       builder = builder.load(Uri.fromFile(imageFile));
                       ((RequestBuilder) builder.dontAnimate()).into(wordImage);
                       // A stored local image is stretched to the view bounds; the placeholder
                       // uses CENTER_INSIDE.
                       wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
                   } else {
                       wordImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                       wordImage.setImageResource(R.drawable.icn_imageunavailable);
                   }
               } else {
                   wordImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                   wordImage.setImageResource(R.drawable.icn_imageunavailable);

                   // Search an image for the word in the background; an earlier search is cancelled,
                   // so its picture can't land on this card.
                   if (imageSearchTask != null) imageSearchTask.cancel(true);
                   // Arguments are read by doInBackground in this order: the query text, the word
                   // id as a string and the source language code.
                   imageSearchTask = new ImageSearchTask(this);
                   imageSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word.inputText, String.valueOf(word.id), word.fromLanguage);
               }
            wordText.setText(word.inputText);

            // Speak automatically when enabled
            if( (SpeechManager.isFirstReady() || SpeechManager.isSecondReady()) && speakEnabled
                    && settings.preferences.getBoolean("setting_auto_speak", true)
                    && currentIndex <= words.size() -1
                    && currentIndex >= 0) {

                // Automatic speech needs at least one ready engine, speakEnabled, the
                // setting_auto_speak preference (true by default) and an index inside words. The
                // engine is chosen by comparing fromLanguage with the two language-id resources; a
                // word matching neither gets no engine and is not spoken.
                Word activeWord = words.get(currentIndex);
                String utteranceId = "";
                TextToSpeech textToSpeech = null;
                if(activeWord.fromLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
                    // Speak first language
                    textToSpeech = SpeechManager.getFirstTts();

                    utteranceId = normalUtteranceId;
                    // Engine not ready: skip speaking
                    if(!SpeechManager.isFirstReady()) textToSpeech = null;
                } else if(activeWord.fromLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
                    // Speak second language
                    textToSpeech = SpeechManager.getSecondTts();
                    utteranceId = slowUtteranceId;
                    // Engine not ready: skip speaking
                    if(!SpeechManager.isSecondReady()) textToSpeech = null;
                }

                if(textToSpeech != null) {
                    // The locale is built directly from the word's language code.
                    Locale locale = new Locale(activeWord.fromLanguage);

                    if (textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA || textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(this, getResources().getString(R.string.language_not_supported),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The rate is reset to normal because speakWord may have left the shared
                        // engine at 0.2.
                        textToSpeech.setSpeechRate(1.0f);
                        // In silent mode the automatic speech is skipped without a message, unlike
                        // speakWord, which shows a toast.
                        if(!AppUtils.isSilentMode(this)) {
                            // From Lollipop on, SpeechHelper speaks the text; older versions pass
                            // the utterance id in a parameter map and flush any queued speech.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                SpeechHelper.speakUtterance(textToSpeech, activeWord.inputText,
                                        utteranceId);
                            } else {
                                HashMap<String, String> utteranceParams = new HashMap<String, String>();
                                utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                                textToSpeech.speak(activeWord.inputText,
                                        TextToSpeech.QUEUE_FLUSH,
                                        utteranceParams);
                            }
                        }
                    }
                }

            }

        } else {
            detailLayout.setVisibility(View.GONE);
        }

        // Listeners are set again on every draw; each setOnClickListener replaces the previous
        // one, so each button keeps a single handler.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(lessonSearchEdit);
                Intent intent1 = new Intent(ImageFlashCardActivity.this, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        });

        // Shows an interstitial before leaving: the AdMob one when it is loaded, otherwise the
        // other network's ad when AdMob is not in use; then the keyboard is hidden and normal back
        // handling runs.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager manager = adManager;
                if (manager.isAdmob()) {
                    InterstitialAd interstitialAd = manager.interstitialAd;
                    if (interstitialAd != null) {
                        interstitialAd.show(manager.activity);
                    }
                } else {
                    manager.startAppAd.showAd();
                }
                hideKeyboard(lessonSearchEdit);
                onBackPressed();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(lessonSearchEdit);
                Intent intent = new Intent(ImageFlashCardActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Speaks the current card at the given rate. It expects words to hold currentIndex. It returns
     * silently when the matching engine is not ready, shows a toast when language data is missing
     * or unsupported or the device is in silent mode, and otherwise speaks. A word whose language
     * matches neither id leaves textToSpeech null, so nothing happens.
     */
    public static void speakWord(ImageFlashCardActivity test, float speed) {
        Word lastWord = test.words.get(test.currentIndex);

        String utteranceId = "";
        TextToSpeech textToSpeech = null;

        Locale locale = new Locale(lastWord.fromLanguage);
        if(lastWord.fromLanguage.contentEquals(test.getResources().getString(R.string.first_language_id))) {
            // Speak first language
            textToSpeech = SpeechManager.getFirstTts();
            utteranceId = test.normalUtteranceId;
            if(!SpeechManager.isFirstReady()) return;
        } else if(lastWord.fromLanguage.contentEquals(test.getResources().getString(R.string.second_language_id))) {
            // Speak second language
            textToSpeech = SpeechManager.getSecondTts();
            utteranceId = test.slowUtteranceId;
            if(!SpeechManager.isSecondReady()) return;
        }

        if(textToSpeech != null) {
            if (textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA || textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(test, test.getResources().getString(R.string.language_not_supported),
                        Toast.LENGTH_LONG).show();
            } else {
                // The rate stays set on the shared engine after this call, which is why automatic
                // speech resets it to 1.0.
                textToSpeech.setSpeechRate(speed);
                if(AppUtils.isSilentMode(test)) {
                    Toast.makeText(test, test.getString(R.string.volume_is_off),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        SpeechHelper.speakUtterance(textToSpeech, lastWord.inputText, utteranceId);
                    } else {
                        HashMap<String, String> utteranceParams = new HashMap<String, String>();
                        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                        textToSpeech.speak(lastWord.inputText, TextToSpeech.QUEUE_FLUSH, utteranceParams);
                    }
                }
            }
        }
    }

    /**
     * Both speak buttons are disabled from the start of an utterance until it finishes or fails.
     * Engine callbacks are not guaranteed to arrive on the main thread, so each change is posted
     * with runOnUiThread.
     */
    public UtteranceProgressListener slowSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(false);
                    slowSpeakButton.setEnabled(false);
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(true);
                    slowSpeakButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(true);
                    slowSpeakButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * Same behaviour as slowSpeechListener; both buttons are disabled and re-enabled together,
     * whichever engine is speaking.
     */
    public UtteranceProgressListener normalSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(false);
                    slowSpeakButton.setEnabled(false);
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(true);
                    slowSpeakButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    normalSpeakButton.setEnabled(true);
                    slowSpeakButton.setEnabled(true);
                }
            });
        }
    };

    /**
     * When either engine reports it is ready, both speak buttons become clickable again;
     * slowCallback below does the same.
     */
    public OnSpeechReadyListener normalCallback = new OnSpeechReadyListener() {

        @Override
        public void onReady() {
            normalSpeakButton.setClickable(true);
            slowSpeakButton.setClickable(true);
        }
    };

    public OnSpeechReadyListener slowCallback = new OnSpeechReadyListener() {

        @Override
        public void onReady() {
            normalSpeakButton.setClickable(true);
            slowSpeakButton.setClickable(true);
        }
    };

    /**
     * Searches the web for a picture of a word without one and loads the first image found into
     * the card. The activity is held through a WeakReference, and it is checked on both the
     * background and the main thread before use.
     */
    public final class ImageSearchTask extends AsyncTask<String, Void, Void> {

        public WeakReference<ImageFlashCardActivity> activityRef;
        public final ImageFlashCardActivity outer = ImageFlashCardActivity.this;
        public String imageUrl = "";
        /**
         * Holds the word id passed as the second argument; imageUrl stays empty unless the search
         * completes.
         */
        public String word = "";


        public ImageSearchTask(ImageFlashCardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public Void doInBackground(String... params) {

            // Arguments as passed from showCurrentWord: query text, word id, language code.
            String query = params[0];
            word = params[1];
            String language = params[2];

            ImageFlashCardActivity activity = activityRef.get();
            // If the activity is gone, destroyed or the task is cancelled, no request is made and
            // imageUrl stays empty, so onPostExecute does nothing.
            if(activity != null && !isCancelled() && !activity.isDestroyed()) {

                final String GOOGLE_IMAGE_SRC_URL_PATTERN
                        = activity.getString(R.string.image_search_url);

                // The {1} placeholder in the image_search_url resource is replaced by the language
                // code, and the URL-encoded query is appended, e.g. tea cup becomes tea+cup.
                final String url = GOOGLE_IMAGE_SRC_URL_PATTERN.replace("{1}", language);
                String encodedQuery = null;
                try {
                    encodedQuery = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, imageUrl stays empty and no image is loaded.
                    return null;
                }

                // imageUrl first holds the fetched page text, then the first image source
                // extracted from it.
                imageUrl = app.util.AppUtils.fetchPageHtml(url + encodedQuery);
                imageUrl = app.util.AppUtils.getFirstImageSource(imageUrl);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void dummy) {

            // An empty result leaves the placeholder on the card.
            if("".contentEquals(imageUrl)) return;
            ImageFlashCardActivity activity = activityRef.get();

            // Checked again on the main thread, since the activity may have been destroyed or the
            // task cancelled while the page was fetched.
            if(activity == null || isCancelled() || activity.isDestroyed()){
                return;
            }


            try {
                // The remote image is loaded with adConfig, and a FlashCardImageSaver built from
                // this task and the activity is attached as the request listener. Any exception
                // while building the request leaves the placeholder in place.
                RequestBuilder builder = Glide.with(activity)
                        .load(Uri.parse(imageUrl))
                        .apply(adConfig);

                FlashCardImageSaver listener = new FlashCardImageSaver(this, activity);

                builder.listener(listener);
                builder.into(activity.wordImage);
            } catch (Exception e) {
            }
        }
    }
}
