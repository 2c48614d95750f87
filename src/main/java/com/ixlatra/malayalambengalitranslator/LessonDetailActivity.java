/*
 * Shows one lesson's study screen. It loads the lesson named by the LESSON_ID extra from
 * TranslatorDatabase, fills in its title, image and word count, and lets the user switch lessons
 * through a searchable, paged list that takes the title's place. Picking a list item rewrites
 * currentLesson and lessonId, which every launcher then passes to the study, game, test and edit
 * screens. Most launches go through openActivityWithAd, which checks SettingsStore and AdManager
 * before calling openActivity. The database and AdManager live from onCreate to onDestroy, and
 * onResume recomputes whether listening is enabled from SpeechManager state.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.text.TextUtils;

import app.lessons.LessonListAdapter;

import app.callbacks.LessonDetailDisplayListener;
import app.callbacks.LessonDetailFailureListener;
import app.callbacks.LessonDetailNavigator;
import app.callbacks.LessonPageLoader;
import app.callbacks.SettingsStore;

import com.ixlatra.malayalambengalitranslator.model.Lesson;

import app.db.TranslatorDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import translator.util.AdManager;
import translator.util.AppUtils;
import translator.util.SpeechManager;

public class LessonDetailActivity extends TTMABaseActivity {
    /**
     * Id of the shown lesson. It starts from the LESSON_ID extra and is replaced when a list item
     * is picked, so every launcher reads the latest choice.
     */
    public int lessonId;
    /**
     * Copied from the DIRECTION extra, or 0 when the extra is absent; only the value 2 changes
     * what the back icon does.
     */
    public int direction;
    /**
     * Last page of lesson results held in the list. It is set to 1 after a non-empty first load or
     * any search, so the next scroll load asks for page 2.
     */
    public int currentPage = 0;
    /**
     * Backing list shared with lessonAdapter; searches clear and refill it in place so the adapter
     * keeps the same reference.
     */
    public ArrayList lessons;
    /**
     * Set when onScroll posts a page load, so the following scroll callback does not post another.
     */
    public boolean isLoadingMore = false;
    public LessonListAdapter lessonAdapter;
    /**
     * Footer spinner added to the lesson list while a page load is pending; it is created in code,
     * not taken from the layout.
     */
    public ProgressBar progressBar;

    public CustomBackIcon backIcon;
    public ImageView homeIcon;
    public ImageView editIcon;
    public CircleImageView lessonIcon;
    public TextView lessonDescText;
    public TextView lessonNameText;
    public LinearLayout llLearning;
    public LinearLayout llMemoryCard;
    public LinearLayout llMatchGame;
    public LinearLayout llTest;
    public LinearLayout llWrite;
    public LinearLayout llListening;
    public LinearLayout llFlashCard;
    public LinearLayout llDragDrop;
    public LinearLayout llImageChoice;
    public LinearLayout llImageMatching;
    public LinearLayout lessonSpinner;
    public ListView lessonListView;
    public TextView titleText;
    public CustomSearchView searchView;
    public Lesson currentLesson;
    public LinearLayout lessonDetailLayout;

    public TranslatorDatabase database;
    /**
     * Lesson id used when the LESSON_ID extra is absent.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Interstitial ad helper, created in onCreate and released in onDestroy.
     */
    public AdManager appAds = null;

    /**
     * A SettingsStore, despite the name; its isReady result after prepare decides whether a launch
     * goes through an ad.
     */
    public SettingsStore adManager;
    /**
     * Display listener for the latest ad launch, rebuilt on each openActivityWithAd call that
     * takes the ad path.
     */
    public LessonDetailDisplayListener adCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        // Read first so the back icon knows which screen opened this one.
        direction = getIntent().getIntExtra("DIRECTION", 0);
        database = new TranslatorDatabase(this);

        // take the SpeechManager lock before reading its shared instance
        synchronized (SpeechManager.class) {
        }
        // Speech must be set up before the availability flags are read further down and in
        // onResume.
        SpeechManager.instance.initialize(getApplicationContext(), null, null, null, null);

        database = new TranslatorDatabase(this);
        llLearning = (LinearLayout) findViewById(R.id.ll_learning);
        llMemoryCard = (LinearLayout) findViewById(R.id.ll_memorycard);
        llMatchGame = (LinearLayout) findViewById(R.id.ll_matchgame);
        llTest = (LinearLayout) findViewById(R.id.ll_test);
        llWrite = (LinearLayout) findViewById(R.id.ll_write);
        llListening = (LinearLayout) findViewById(R.id.ll_listening);
        llFlashCard = (LinearLayout) findViewById(R.id.ll_flashcard);
        llDragDrop = (LinearLayout) findViewById(R.id.ll_dragndrop);
        llImageChoice = (LinearLayout) findViewById(R.id.ll_imagechoice);
        llImageMatching = (LinearLayout) findViewById(R.id.ll_imagematchinggame);
        lessonNameText = (TextView) findViewById(R.id.tv_lesson_name);
        lessonDescText = (TextView) findViewById(R.id.tv_lesson_desc);
        lessonIcon = (CircleImageView) findViewById(R.id.img_lesson_icon);
        homeIcon = (ImageView) findViewById(R.id.img_home);
        editIcon = (ImageView) findViewById(R.id.img_edit);
        backIcon = findViewById(R.id.img_back);
        lessonSpinner = findViewById(R.id.lesson_spinner);
        lessonListView = findViewById(R.id.lv_lessons);
        titleText = findViewById(R.id.tv_lesson_title);
        searchView = findViewById(R.id.sv_search);
        lessonDetailLayout = findViewById(R.id.ll_lesson_detail);
        appAds = new AdManager(this);
        adManager = new SettingsStore(this);

        // Tapping anywhere in the detail area closes the lesson picker and brings back the title.
        lessonDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleView(LessonDetailActivity.this);
            }
        });

        // If no lesson matches the id, currentLesson stays null, the name falls back to an empty
        // string and no icon is loaded.
        lessonId = getIntent().getIntExtra("LESSON_ID", DEFAULT_INDEX);
        currentLesson = database.getLessonById(lessonId);
        String lessonName = "";
        if (currentLesson != null) {
            lessonName = currentLesson.title;
        }

        titleText.setText(lessonName);
        // The path is built from iconUri under the app's private files directory. The icon loads
        // only when iconUri is not empty and the file exists; otherwise the layout's default image
        // stays.
        if (currentLesson != null && !TextUtils.isEmpty(currentLesson.iconUri)) {
            File image = new File(getFilesDir() + "/" + currentLesson.iconUri);
            if (image.exists()) {
                // The Glide request is bound to this activity's lifecycle.
                Glide.with(this).load(Uri.fromFile(image)).into(lessonIcon);
            }
        }

        // The first list holds every lesson; later searches replace it with 15-row pages.
        lessons = database.getAllLessons();
        String[] stringsArray = new String[lessons.size()];
        for (int i = 0; i < lessons.size(); i++) {
            stringsArray[i] = ((Lesson) lessons.get(i)).title;
            int id = ((Lesson) lessons.get(i)).lessonId;
        }
        // The adapter wraps this same ArrayList, so later clear/addAll calls followed by
        // notifyDataSetChanged refresh the list view.
        lessonAdapter = new LessonListAdapter(this, lessons);
        lessonListView.setAdapter(lessonAdapter);

        // The spinner row opens the lesson picker in place of a dropdown.
        lessonSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListView(LessonDetailActivity.this);
            }
        });

        progressBar = new ProgressBar(this);
        // MULTIPLY tints the indeterminate spinner red.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        // A non-empty first load counts as page 1, so the first scroll load asks for page 2. With
        // no lessons the counter stays 0 and the first load asks for page 1.
        if (lessons.size() > 0) {
            currentPage = 1;
        }

        lessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a row switches the whole screen to that lesson without starting a new
                // activity.
                currentLesson = (Lesson) lessons.get(i);
                titleText.setText(currentLesson.title);
                if (!TextUtils.isEmpty(currentLesson.iconUri)) {
                    File image = new File(getFilesDir() + "/" + currentLesson.iconUri);
                    if (image.exists()) {
                        Glide.with(LessonDetailActivity.this).load(Uri.fromFile(image)).into(lessonIcon);
                    }
                }

                // Updating lessonId here points every launcher and the edit button at the picked
                // lesson.
                lessonId = currentLesson.lessonId;
                String lessonTitle = currentLesson.title;
                int wordCount = database.countWordsInLesson(lessonId);
                // learning_title_definition is a format string that takes the word count as its
                // argument.
                lessonDescText.setText(String.format(getString(R.string.learning_title_definition), wordCount));
                lessonNameText.setText(String.format("%s", lessonTitle));
                // A lesson with no words hides the six word-based modes; flash cards,
                // drag-and-drop and the image games stay visible either way.
                if (database.listWordsInLesson(lessonId).size() == 0) {
                    llLearning.setVisibility(View.GONE);
                    llMemoryCard.setVisibility(View.GONE);
                    llWrite.setVisibility(View.GONE);
                    llMatchGame.setVisibility(View.GONE);
                    llTest.setVisibility(View.GONE);
                    llListening.setVisibility(View.GONE);
                } else {
                    llLearning.setVisibility(View.VISIBLE);
                    llMemoryCard.setVisibility(View.VISIBLE);
                    llWrite.setVisibility(View.VISIBLE);
                    llMatchGame.setVisibility(View.VISIBLE);
                    llTest.setVisibility(View.VISIBLE);
                    llListening.setVisibility(View.VISIBLE);
                }

                // Close the picker once a lesson is chosen.
                showTitleView(LessonDetailActivity.this);
            }
        });

        lessonListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is visible and fewer rows are shown than
                // lessons match the current query. Example: first=5, visible=10, total=15 gives
                // 5+10==15; with 40 matching lessons, 15<40, so page 2 is requested.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isLoadingMore && totalItemCount < database.countLessonsByName(searchView.getQuery().toString())) {
                    isLoadingMore = true;
                    int item = ++currentPage;
                    // The footer spinner shows the pending load. LessonPageLoader gets the
                    // activity and the page number and runs 100 ms later on this thread's looper.
                    lessonListView.addFooterView(progressBar);
                    new Handler().postDelayed(new LessonPageLoader(LessonDetailActivity.this, item), 100);
                }
            }
        });

        searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Each submit restarts at offset 0 with a 15-row page, replacing any pages already
                // loaded.
                LessonDetailActivity.this.lessons.clear();
                LessonDetailActivity.this.lessons.addAll(database.searchLessons(0, 15, s));
                lessonAdapter.notifyDataSetChanged();
                currentPage = 1;
                // Returning false keeps the SearchView's default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Same reload as submit, run on every text change, so the list follows the current
                // query.
                LessonDetailActivity.this.lessons.clear();
                LessonDetailActivity.this.lessons.addAll(database.searchLessons(0, 15, s));
                lessonAdapter.notifyDataSetChanged();
                currentPage = 1;
                return false;
            }
        });

        // Expanding the search field also opens the list.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListView(LessonDetailActivity.this);
            }
        });

        searchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView clear and collapse itself as usual.
                showTitleView(LessonDetailActivity.this);
                return false;
            }
        });

        // Initial description for the lesson from the intent; item clicks later rewrite the same
        // views.
        int wordCount = database.countWordsInLesson(lessonId);
        lessonDescText.setText(String.format(getString(R.string.learning_title_definition), wordCount));
        lessonNameText.setText(String.format("%s", lessonName));

        // Only five modes are hidden here; listening is governed by the enable checks below and in
        // onResume.
        if (database.listWordsInLesson(lessonId).size() == 0) {
            llLearning.setVisibility(View.GONE);
            llMemoryCard.setVisibility(View.GONE);
            llWrite.setVisibility(View.GONE);
            llMatchGame.setVisibility(View.GONE);
            llTest.setVisibility(View.GONE);
        }

        // Each mode fades its row in, then launches its screen through openActivityWithAd,
        // possibly after an interstitial, with lessonId passed by openActivity.
        llLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llLearning);
                openActivityWithAd(LessonDetailActivity.this, LearningActivity.class);
            }
        });
        llMemoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llMemoryCard);
                openActivityWithAd(LessonDetailActivity.this, MemoryCardActivity.class);
            }
        });
        llMatchGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llMatchGame);
                openActivityWithAd(LessonDetailActivity.this, MatchGameActivity.class);
            }
        });
        // The test goes straight to its settings screen with no ad. It also passes the lesson's
        // word count, read at tap time.
        llTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llTest);
                Intent intent = new Intent(LessonDetailActivity.this, TestSettingActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.putExtra("LESSON_WORD_COUNT", database.countWordsInLesson(lessonId));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        llWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llWrite);
                openActivityWithAd(LessonDetailActivity.this, LearnWritingActivity.class);
            }
        });
        llListening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llListening);
                openActivityWithAd(LessonDetailActivity.this, ListeningActivity.class);
            }
        });
        llFlashCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llFlashCard);
                openActivityWithAd(LessonDetailActivity.this, FlashCardActivity.class);
            }
        });
        findViewById(R.id.ll_imageflashcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), view);
                openActivityWithAd(LessonDetailActivity.this, ImageFlashCardActivity.class);
            }
        });
        llDragDrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llDragDrop);
                openActivityWithAd(LessonDetailActivity.this, DragnDropGameActivity.class);
            }
        });
        llImageChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llImageChoice);
                openActivityWithAd(LessonDetailActivity.this, ImageChoiceGameActivity.class);
            }
        });
        llImageMatching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(LessonDetailActivity.this.getApplicationContext(), llImageMatching);
                openActivityWithAd(LessonDetailActivity.this, ImageMatchingGameActivity.class);
            }
        });

        // Collect the ids of the languages whose speech SpeechManager reports as available.
        ArrayList<String> list = new ArrayList<String>();
        synchronized (SpeechManager.class) {
        }
        SpeechManager speechManager = SpeechManager.instance;
        if (speechManager.firstLanguageAvailable) {
            list.add(getString(R.string.first_language_id));
        }
        synchronized (SpeechManager.class) {
        }
        if (speechManager.secondLanguageAvailable) {
            list.add(getString(R.string.second_language_id));
        }
        // Disable listening when the lesson holds no words in any available speech language.
        if (database.countWordsInLessonByLanguages(list, lessonId) <= 0) {
            llListening.setEnabled(false);
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(searchView);
                // Value 2 restarts YourLessonsActivity with DIRECTION 1 and CLEAR_TOP; 0 and every
                // other value simply go back.
                if (direction == 0) {
                    onBackPressed();
                } else if (direction == 2) {
                    Intent intent = new Intent(LessonDetailActivity.this, YourLessonsActivity.class);
                    intent.putExtra("DIRECTION", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }
        });

        // Home clears the stack down to MainActivity.
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(searchView);
                Intent intent = new Intent(LessonDetailActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Opens the editor for whichever lesson is currently selected.
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(searchView);
                Intent intent = new Intent(LessonDetailActivity.this, UpdateLessonActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks the input method to hide the soft keyboard for the given view's window; called before
     * each navigation and in onStop.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the toolbar to title mode: title shown, list hidden, the search view's START_OF rule
     * removed and the view collapsed. It is static, so the anonymous listeners pass the activity
     * explicitly.
     */
    public static void showTitleView(LessonDetailActivity activity) {
        activity.titleText.setVisibility(View.VISIBLE);
        activity.lessonListView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.searchView.getLayoutParams();
        params.removeRule(RelativeLayout.START_OF);
        activity.searchView.onActionViewCollapsed();
    }

    /**
     * Switches to picker mode: hides the title, anchors the search view to the start of the back
     * icon and shows the list. The search view is not expanded here.
     */
    public static void showListView(LessonDetailActivity activity) {
        activity.titleText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.searchView.getLayoutParams();
        params.addRule(RelativeLayout.START_OF, R.id.img_back);
        activity.lessonListView.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_lesson_detail, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // Closes the database opened in onCreate; appAds must also have been created there before
        // release is called.
        if (database != null) {
            database.close();
        }
        appAds.release();
        super.onDestroy();
    }

    /**
     * Common launcher for study and game screens. Every target gets LESSON_ID; CLEAR_TOP reuses an
     * existing instance in the task and NEW_TASK is added as well.
     */
    public final void openActivity(Class<?> clslearingactivity) {
        Intent intent = new Intent(LessonDetailActivity.this, clslearingactivity);
        intent.putExtra("LESSON_ID", lessonId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The menu repeats the edit and home icons, and android.R.id.home acts as back; other
        // items fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_edit:
                Intent intent = new Intent(LessonDetailActivity.this, UpdateLessonActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            case R.id.nav_home:
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStop() {
        // Hide the keyboard so it does not stay up after the screen is left.
        hideKeyboard(searchView);
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs after onCreate and on every return. Listening is disabled when neither language
        // reports ready, or when the lesson holds no words in a ready language.
        synchronized (SpeechManager.class) {
        }
        if (!SpeechManager.instance.firstLanguageAvailable &&
                !SpeechManager.isSecondReady()) {
            llListening.setEnabled(false);
        } else {
            ArrayList<String> ready = new ArrayList<String>();
            if (SpeechManager.instance.firstLanguageAvailable) ready.add(getString(R.string.first_language_id));
            if (SpeechManager.isSecondReady()) ready.add(getString(R.string.second_language_id));
            llListening.setEnabled(database.countWordsInLessonByLanguages(ready, lessonId) > 0);
        }
    }

    /**
     * Chooses between a direct launch and an ad first. When SettingsStore is not ready after
     * prepare, the target opens at once. Otherwise three listeners bound to the activity and
     * target class are built, an ad load starts, and the display listener goes to showAd.
     */
    public static void openActivityWithAd(LessonDetailActivity activity, Class cls) {
        activity.adManager.countClick();
        if (!activity.adManager.shouldShowAd()) {
            activity.openActivity(cls);
        } else {
            LessonDetailNavigator loadAd = new LessonDetailNavigator(activity, cls);
            LessonDetailFailureListener showAd = new LessonDetailFailureListener(activity, cls);
            activity.adCallback = new LessonDetailDisplayListener(activity, cls);

            activity.appAds.loadAd(loadAd, showAd);
            // For AdMob, interstitialAd is checked right after loadAd returns; while it is still
            // null the target opens directly instead of showing an ad.
            if (activity.appAds.isAdmob()) {
                if (activity.appAds.interstitialAd == null) {
                    activity.openActivity(cls);
                } else {
                    activity.appAds.showAd(activity.adCallback);
                }
            } else {
                activity.appAds.showAd(activity.adCallback);
            }
        }
    }
}
