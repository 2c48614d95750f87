/*
 * Runs a listening quiz over one lesson's saved words: it speaks each word through a
 * text-to-speech engine and the user types what they heard. onCreate loads the words from SQLite,
 * keeping only those whose source language has a speech engine available, shuffles them into a
 * pool and takes batches of up to six. The text watcher on the answer field checks every
 * keystroke, advances currentIndex on a match, and at the end of a batch shows a score dashboard.
 * From there Next draws the following batch from the pool and Restart refills the pool from every
 * loaded word. The handlers share currentWords, currentIndex, languageMode, hintShown and the
 * counters, so each handler that starts a batch resets them before calling showCurrentWord.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import speech.SpeechHelper;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.startapp.sdk.ads.banner.Banner;

import app.callbacks.ListeningBannerListener;
import app.callbacks.ListeningTransitionListener;
import app.db.TranslatorDatabase;
import app.swipe.OnSpeechReadyListener;
import translator.util.AdManager;
import translator.util.AppUtils;
import translator.util.SpeechManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds all quiz state in public fields so that the callback classes and the static
 * updateDisplayedWord can reach it through the activity reference.
 */
public class ListeningActivity extends TTMABaseActivity {
    public TranslatorDatabase dbHelper;

    public LinearLayout resultDashboard, gameContent;
    public ImageView closeButton, hintImage, correctImage, incorrectImage, speakImage;
    public ProgressBar progressBar;
    public TextView progressText, wordText, progressPercentText, hintText, correctCountText, incorrectCountText, correctAnswerText,
            incorrectAnswerText;
    public EditText answerInput;
    public Button nextButton, restartButton;
    public Switch termSwitch, definitionSwitch;
    public ImageView settingsButton;
    public BottomSheetDialog settingsDialog;

    public LinearLayout focusableLayout;

    /**
     * allWords is every word loaded for the lesson, remainingWords is the shuffled pool not yet
     * drawn into a batch, and currentWords is the batch being asked.
     */
    public ArrayList<Word> currentWords, remainingWords, allWords;

    /**
     * Position within currentWords; each handler checks it against currentWords.size() before
     * reading, because a batch can be empty.
     */
    public int currentIndex;
    /**
     * Set once a hint is shown for the current word, so the hint adds one mistake and a later
     * correct answer adds nothing to correctCount.
     */
    public boolean hintShown = false;
    public int correctCount;
    public int incorrectCount;
    /**
     * Number of words in the current batch, from 0 to 6.
     */
    public int batchSize;
    /**
     * Running total of the words in finished batches, not a count of batches: it grows by
     * batchSize at the end of each batch and is compared with batchTotal.
     */
    public int completedBatches;
    public int batchTotal;
    public int lessonId;

    // utterance id used for the first language.
    public String firstLanguageUtteranceId = "6875";
    // utterance id used for the second language.
    public String secondLanguageUtteranceId = "6876";

    // 1: mean from term to definition.
    // 2: mean from definition to term.
    public int languageMode = 1;

    public AdView adView;
    public Banner startAppBanner;
    public RelativeLayout listeningLayout;
    public AdManager adManager = null;
    public boolean volumeWarningShown = false;
    public boolean languageWarningShown = false;

    /**
     * Greys out the speak button while an utterance plays and re-enables it when it ends or fails.
     * The engine may call these methods off the main thread, so each view change is posted with
     * runOnUiThread.
     */
    public UtteranceProgressListener firstLanguageSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakImage.setEnabled(false);
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakImage.setEnabled(true);
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakImage.setEnabled(true);
                }
            });
        }
    };

    public UtteranceProgressListener secondLanguageSpeechListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakImage.setEnabled(false);
                }
            });
        }

        @Override
        public void onDone(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakImage.setEnabled(true);
                }
            });
        }

        @Override
        public void onError(String utteranceId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakImage.setEnabled(true);
                }
            });
        }
    };

    /**
     * Passed to SpeechManager.initialize as the ready callback and makes the speak button
     * clickable.
     */
    public OnSpeechReadyListener firstLanguageReadyCallback = new OnSpeechReadyListener() {
        @Override
        public void onReady() {
            speakImage.setClickable(true);
        }
    };

    public OnSpeechReadyListener secondLanguageReadyCallback = new OnSpeechReadyListener() {
        @Override
        public void onReady() {
            speakImage.setClickable(true);
        }
    };

    /**
     * Wires up the ads, the views, the speech engines and the settings switches, loads the
     * lesson's words, draws the first batch and shows its first word. The views must be looked up
     * before showCurrentWord runs at the end.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening);

        gameContent = findViewById(R.id.rl_game_content);

        // load ads initialization layout.
        adManager = new AdManager(this);
        adView = findViewById(R.id.adView);
        startAppBanner = findViewById(R.id.startappAdView);
        listeningLayout = findViewById(R.id.rl_listening);

        // use the Start.io banner instead of the AdMob one.
        if (adManager.isStartApp()) {
            // Only one banner stays in the layout: the unused one is hidden and removed so it
            // takes no space.
            if (null != adView) {
                // hide AdMob ad container.
                adView.setVisibility(View.GONE);

                if (null != listeningLayout) {
                    listeningLayout.removeView(adView);
                }
            }

            if (null != startAppBanner) {
                // set Start.io ad listener.
                startAppBanner.setBannerListener(new ListeningBannerListener(this));
            }
        } else {
            // load AdMob ad.
            adView.loadAd(adManager.adRequest);

            if (null != adView) {
                // AdMob ad listener.
                adView.setAdListener(new ListeningTransitionListener(this));
            }

            if (null != startAppBanner) {
                // hide Start.io ad container.
                startAppBanner.setVisibility(View.GONE);

                if (null != listeningLayout) {
                    listeningLayout.removeView(startAppBanner);
                }
            }
        }

        // end initialization layout.

        dbHelper = new TranslatorDatabase(this);
        closeButton = findViewById(R.id.iv_close);
        speakImage = findViewById(R.id.iv_speak);
        correctCountText = findViewById(R.id.tv_current_correct);
        incorrectCountText = findViewById(R.id.tv_current_mistake);
        hintImage = findViewById(R.id.iv_show_hint);
        correctImage = findViewById(R.id.iv_correct);
        incorrectImage = findViewById(R.id.iv_mistake);
        progressBar = findViewById(R.id.progress_bar);
        progressPercentText = findViewById(R.id.text_view_progress);
        settingsButton = findViewById(R.id.iv_setting);
        focusableLayout = findViewById(R.id.focusableLayout);

        // Hands both progress listeners and ready callbacks to the shared SpeechManager. Its
        // firstLanguageAvailable and secondLanguageAvailable flags are read below to choose which
        // words to load.
        SpeechManager speechManager = SpeechManager.instance;
        speechManager.initialize(this.getApplicationContext(), firstLanguageSpeechListener
                , secondLanguageSpeechListener, firstLanguageReadyCallback, secondLanguageReadyCallback);

        // prepare settings dialog.
        settingsDialog = new BottomSheetDialog(this);
        settingsDialog.setContentView(R.layout.listening_setting_dialog);

        termSwitch = settingsDialog.findViewById(R.id.sw_term);
        definitionSwitch = settingsDialog.findViewById(R.id.sw_definition);

        // The two switches stay opposite. Calling setChecked on the other switch fires its
        // listener only when its state changes; that listener sets the same mode and sets this
        // switch back to the value it already has, which raises no further event.
        termSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                definitionSwitch.setChecked(!isChecked);
                if (isChecked) {
                    languageMode = 1;
                } else {
                    languageMode = 2;
                }

                updateDisplayedWord(ListeningActivity.this);

                // Speak unless dashboard is visible (meaning all questions are done)
                if (resultDashboard.getVisibility() != View.VISIBLE) {
                    speakCurrentWord();
                }
            }
        });

        definitionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                termSwitch.setChecked(!isChecked);
                if (isChecked) {
                    languageMode = 2;
                } else {
                    languageMode = 1;
                }

                updateDisplayedWord(ListeningActivity.this);

                // Speak unless dashboard is visible (meaning all questions are done)
                if (resultDashboard.getVisibility() != View.VISIBLE) {
                    speakCurrentWord();
                }
            }
        });

        // Starts the word total at zero; it must match batchTotal exactly for the Restart button
        // to appear.
        completedBatches = 0;

        Intent intent = getIntent();
        // The lesson comes from the launching intent. Without the extra, lesson id 0 is queried.
        lessonId = intent.getIntExtra("LESSON_ID", 0);
        // Collects the language ids whose speech engine is available. If neither is, the list
        // stays empty and no language filter is added to the query.
        ArrayList<String> languages = new ArrayList<>();
        if (speechManager.firstLanguageAvailable) {
            languages.add(getString(R.string.first_language_id));
        }
        if (speechManager.secondLanguageAvailable) {
            languages.add(getString(R.string.second_language_id));
        }

        // load the lesson's words written in the available speech languages.
        ArrayList<Word> words = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // In a LIKE pattern '%%' matches any non-null input_text, so this condition only leaves
        // out rows whose input_text is null.
        String searchValue = DatabaseUtils.sqlEscapeString("%%");
        StringBuilder languageFilter = new StringBuilder();
        // Builds "from_language = 'x'" terms joined by OR. For two languages it gives
        // "from_language = 'a' OR from_language = 'b'", which the query wraps in parentheses so
        // the OR does not bind with the AND terms.
        for (String language : languages) {
            if (!"".contentEquals(languageFilter.toString())) {
                languageFilter.append(" OR ");
            }
            languageFilter.append("from_language = '" + language + "'");
        }
        // Selects the lesson's words, skips rows whose created_date is -1, applies the language
        // filter when there is one and sorts them oldest first; the order is lost once the pool is
        // shuffled.
        Cursor cursor = database.rawQuery(new StringBuilder("SELECT * FROM word WHERE input_text LIKE ")
                .append(searchValue).append(" AND ").append("lesson_id").append(" = ").append(lessonId)
                .append(" AND ").append("created_date").append(" != -1")
                .append(!"".contentEquals(languageFilter.toString())
                        ? new StringBuilder(" AND (").append(languageFilter.toString()).append(") ").toString() : "")
                .append(" ORDER BY ").append("created_date").append(" ").append("ASC").append(" ").toString(), null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and words stays empty.
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Word word = new Word();
                word.id = cursor.getInt(cursor.getColumnIndex("id"));
                word.inputText = cursor.getString(cursor.getColumnIndex("input_text"));
                word.translateText = cursor.getString(cursor.getColumnIndex("translate_text"));
                word.fromLanguage = cursor.getString(cursor.getColumnIndex("from_language"));
                word.toLanguage = cursor.getString(cursor.getColumnIndex("to_language"));
                word.createdDate = cursor.getLong(cursor.getColumnIndex("created_date"));
                word.lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"));
                word.imageUri = cursor.getString(cursor.getColumnIndex("image_uri"));
                word.pronunciation = cursor.getString(cursor.getColumnIndex("pronunciation"));
                words.add(word);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // allWords keeps the full list so that Restart can refill the pool from it.
        allWords = words;

        remainingWords = new ArrayList<>();
        currentWords = new ArrayList<>();

        // The pool is a shuffled copy, so each session draws the words in a different order.
        remainingWords.addAll(allWords);
        Collections.shuffle(remainingWords);

        // Takes the first six words of the shuffled pool, or all of them if fewer remain. With 14
        // words the batches come out as 6, 6 and 2.
        int count = 0;
        for (Word word : remainingWords) {
            currentWords.add(word);
            if (++count == 6) {
                break;
            }
        }

        // Drops the drawn words from the pool so that a later batch does not repeat them.
        for (Word word : currentWords) {
            remainingWords.remove(word);
        }

        batchSize = currentWords.size();

        // The value that completedBatches must reach for the Restart button to replace Next. It is
        // counted by the database helper with the same language list and lesson id.
        batchTotal = dbHelper.countWordsInLessonByLanguages(languages, lessonId);

        wordText = findViewById(R.id.tv_word);
        hintText = findViewById(R.id.tv_show_hint);
        answerInput = findViewById(R.id.edt_word);

        resultDashboard = findViewById(R.id.ll_dashboard);
        nextButton = findViewById(R.id.btn_next);
        correctAnswerText = findViewById(R.id.tv_correct_answer);
        incorrectAnswerText = findViewById(R.id.tv_incorrect_answer);
        restartButton = findViewById(R.id.btn_restart);

        progressText = findViewById(R.id.tv_learning_progress);

        // The answer counters and the index start at zero for the first batch.
        currentIndex = 0;
        correctCount = 0;
        incorrectCount = 0;

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Shows the hidden word for two seconds in place of the answer field, then swaps them
        // back. Only the first hint for a word counts as a mistake, because of hintShown.
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordText.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);

                // The Handler is created on the main thread, so the delayed swap runs there and
                // can touch the views.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wordText.setVisibility(View.GONE);
                        answerInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);

                // increase incorrect count because user is using hint.
                if (!hintShown) {
                    incorrectCount++;
                }

                hintShown = true;
            }
        });

        // Does the same as the hint text, with a fade on the icon. Both hint controls share
        // hintShown, so using both on one word still counts one mistake.
        hintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(getApplicationContext(), hintImage);
                wordText.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wordText.setVisibility(View.GONE);
                        answerInput.setVisibility(View.VISIBLE);
                    }
                }, 2000);

                // increase incorrect count because user is using hint.
                if (!hintShown) {
                    incorrectCount++;
                }

                hintShown = true;
            }
        });

        // Opens the settings sheet fully expanded so that both switches are visible at once.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != settingsDialog) {
                    settingsDialog.show();
                    settingsDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Checks the answer on every change instead of on a submit action, so the word is accepted
        // as soon as the typed text matches.
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips checking when the batch is empty or the index is out of range.
                if (currentIndex < 0 || currentIndex >= currentWords.size()) {
                    return;
                }

                Word word = currentWords.get(currentIndex);

                // Compares lower-cased, trimmed text: in mode 1 with inputText and in mode 2 with
                // translateText. For example " Apple " matches "apple".
                if ((s.toString().toLowerCase().trim().contentEquals(word.inputText.toLowerCase().trim()) && (languageMode == 1))
                        || (s.toString().toLowerCase().trim().contentEquals(word.translateText.toLowerCase().trim()) && (languageMode == 2))) {
                    // do not increase correct count when user is using hint.
                    if (!hintShown) {
                        correctCount++;
                    }

                    // The last word of the batch ends the round: the game view is hidden and the
                    // dashboard shows the totals.
                    if ((currentIndex >= (currentWords.size() - 1)) ||
                            (currentIndex >= (currentWords.size() - 1))) {
                        gameContent.setVisibility(View.GONE);
                        resultDashboard.setVisibility(View.VISIBLE);

                        correctAnswerText.setText(String.format(getString(R.string.correct_answer_count), correctCount));
                        incorrectAnswerText.setText(String.format(getString(R.string.incorrect_answer_count), incorrectCount));

                        // With 14 words and a batchTotal of 14, the sum goes 6, 12 and then 14, so
                        // the third batch ends with Restart instead of Next.
                        completedBatches += batchSize;
                        if (completedBatches == batchTotal) {
                            // hide the next button.
                            nextButton.setVisibility(View.GONE);
                            restartButton.setVisibility(View.VISIBLE);
                        }

                        // hide the hint text/image and answer section.
                        hintText.setVisibility(View.GONE);
                        hintImage.setVisibility(View.GONE);
                        correctImage.setVisibility(View.GONE);
                        incorrectImage.setVisibility(View.GONE);
                        correctCountText.setVisibility(View.GONE);
                        incorrectCountText.setVisibility(View.GONE);

                        // update progress.
                        int progress = (int) (((double) correctCount * 100.0) /
                                (double) (correctCount + incorrectCount));
                        // The score is correct answers as a truncated share of all counted
                        // answers: 5 correct and 1 mistake give 500 / 6 = 83.3, shown as 83 %. The
                        // sum is at least 1 here because the word just answered was counted either
                        // as correct or, through its hint, as a mistake.
                        progressBar.setProgress(progress);
                        progressPercentText.setText(String.format("%d %%", progress));

                        // Moves focus to a neutral layout and closes the keyboard so that the
                        // dashboard is not covered.
                        answerInput.clearFocus();
                        focusableLayout.requestFocus();
                        if (null != getCurrentFocus()) {
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    } else {
                        // Moves to the next word and clears hintShown so that the new word's hint
                        // counts again.
                        if ((currentIndex < currentWords.size() - 1) &&
                                (currentIndex < currentWords.size() - 1)) {
                            ++currentIndex;

                            showCurrentWord();

                            // reset hint flag.
                            hintShown = false;
                        }
                    }

                    // Empties the field for the next word; this change fires the watcher again
                    // with empty text.
                    answerInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts the next batch from the remaining pool. It resets the index, the counters and the
        // hint flag but keeps completedBatches, so the running total goes on toward batchTotal.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintShown = false;
                currentIndex = 0;
                correctCount = 0;
                incorrectCount = 0;
                currentWords.clear();

                // Shuffles the pool again before drawing up to six words, just as onCreate did.
                Collections.shuffle(remainingWords);
                int count = 0;
                for (Word word : remainingWords) {
                    currentWords.add(word);
                    if (++count == 6) {
                        break;
                    }
                }

                for (Word word : currentWords) {
                    remainingWords.remove(word);
                }

                batchSize = currentWords.size();

                // With an empty pool no word is shown and showCurrentWord is not called.
                if ((currentWords.size() > 0)) {
                    showCurrentWord();
                }

                // Shows again the controls that the end-of-batch dashboard hid.
                gameContent.setVisibility(View.VISIBLE);
                resultDashboard.setVisibility(View.GONE);
                wordText.setVisibility(View.GONE);
                hintImage.setVisibility(View.VISIBLE);
                correctImage.setVisibility(View.VISIBLE);
                incorrectImage.setVisibility(View.VISIBLE);
                correctCountText.setVisibility(View.VISIBLE);
                incorrectCountText.setVisibility(View.VISIBLE);

                // Shows the progress as position 1 of the new batch size.
                progressText.setText(String.format(getString(R.string.learning_listening_progress),
                        1, currentWords.size()));
            }
        });

        // Starts the session over, drawing again from every loaded word.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.startFadeIn(ListeningActivity.this, restartButton);
                hintShown = false;
                currentIndex = 0;
                correctCount = 0;
                incorrectCount = 0;
                currentWords.clear();
                // Restart refills the pool from every loaded word and sets up the first batch
                // again, counting the batches from zero with Next back in place of Restart.
                completedBatches = 0;
                nextButton.setVisibility(View.VISIBLE);
                restartButton.setVisibility(View.GONE);
                remainingWords.clear();

                // Puts every loaded word back in the pool before it is reshuffled.
                remainingWords.addAll(allWords);

                Collections.shuffle(remainingWords);

                int count = 0;
                for (Word word : remainingWords) {
                    currentWords.add(word);
                    if (++count == 6) {
                        break;
                    }
                }

                for (Word word : currentWords) {
                    remainingWords.remove(word);
                }

                batchSize = currentWords.size();

                gameContent.setVisibility(View.VISIBLE);
                resultDashboard.setVisibility(View.GONE);
                wordText.setVisibility(View.GONE);

                // Brings back the controls that the end-of-batch dashboard hid, as the next button
                // does.
                hintImage.setVisibility(View.VISIBLE);
                correctImage.setVisibility(View.VISIBLE);
                incorrectImage.setVisibility(View.VISIBLE);
                correctCountText.setVisibility(View.VISIBLE);
                incorrectCountText.setVisibility(View.VISIBLE);

                progressText.setText(String.format(getString(R.string.learning_listening_progress),
                        1, currentWords.size()));

                if ((currentWords.size() > 0)) {
                    showCurrentWord();
                }
            }
        });

        // Speaks the current word on request, with the same engine choice as speakCurrentWord, but
        // shows the unsupported-language and silent-mode toasts on every tap instead of once.
        speakImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((currentIndex >= 0) && (currentIndex < currentWords.size())) {
                    Word word = currentWords.get(currentIndex);
                    Locale currentLocale;
                    TextToSpeech currentTextToSpeech = null;
                    String currentUtteranceId = "";

                    // Mode 1 speaks inputText with the word's fromLanguage as locale; mode 2
                    // speaks translateText with toLanguage.
                    if (languageMode == 1) {
                        currentLocale = new Locale(word.fromLanguage);
                    } else {
                        currentLocale = new Locale(word.toLanguage);
                    }

                    // Picks the engine whose language id resource matches the language being
                    // spoken. If neither matches, no engine is set and nothing is spoken.
                    if (((languageMode == 1) && word.fromLanguage.contentEquals(getResources().getString(R.string.first_language_id)))
                            || (languageMode == 2) && word.toLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
                        currentTextToSpeech = SpeechManager.getFirstTts();
                        currentUtteranceId = firstLanguageUtteranceId;

                        if (!SpeechManager.isFirstReady()) {
                            AppUtils.startFadeIn(getApplicationContext(), speakImage);

                            // first language text to speech isn't ready.
                            return;
                        }
                    } else if (((languageMode == 1) && word.fromLanguage.contentEquals(getResources().getString(R.string.second_language_id)))
                            || (languageMode == 2) && word.toLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
                        currentTextToSpeech = SpeechManager.getSecondTts();
                        currentUtteranceId = secondLanguageUtteranceId;

                        if (!SpeechManager.isSecondReady()) {
                            AppUtils.startFadeIn(getApplicationContext(), speakImage);

                            // second language text to speech isn't ready.
                            return;
                        }
                    }

                    // isLanguageAvailable is checked first so that a missing voice gives a toast
                    // instead of a silent failure.
                    if (null != currentTextToSpeech) {
                        int result = currentTextToSpeech.isLanguageAvailable(currentLocale);
                        if ((result == TextToSpeech.LANG_NOT_SUPPORTED) || (result == TextToSpeech.LANG_MISSING_DATA)) {
                            Toast.makeText(ListeningActivity.this, getResources()
                                    .getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
                        } else {
                            currentTextToSpeech.setSpeechRate(1.0f);
                            // check device volume before speaking the text.
                            if (AppUtils.isSilentMode(ListeningActivity.this)) {
                                Toast.makeText(ListeningActivity.this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                            } else {
                                String textToSpeak = "";
                                if (languageMode == 1) {
                                    textToSpeak = word.inputText;
                                } else {
                                    textToSpeak = word.translateText;
                                }

                                // From Lollipop on, speech goes through SpeechHelper with the
                                // utterance id; on older versions speak is called with QUEUE_FLUSH
                                // and no parameters.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    SpeechHelper.speakUtterance(currentTextToSpeech, textToSpeak,
                                            currentUtteranceId);
                                } else {
                                    currentTextToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
                                }
                            }
                        }
                    }
                }

                // Runs after every tap, including the ones that spoke, so the icon always gives
                // visual feedback.
                AppUtils.startFadeIn(getApplicationContext(), speakImage);
            }
        });

        // Shows the first word of the first batch; with no words loaded nothing is shown.
        showCurrentWord();
    }

    /**
     * Shows the current word in the hidden word view and speaks it. The word stays hidden until a
     * hint is used, and the progress text reads index + 1 of the batch size, for example "3 / 6"
     * at index 2.
     */
    public final void showCurrentWord() {
        if ((currentWords.size() > 0) && (currentIndex >= 0) && (currentIndex < currentWords.size())) {
            Word word = currentWords.get(currentIndex);
            if (languageMode == 1) {
                wordText.setText(word.inputText);
            } else {
                wordText.setText((word.translateText));
            }

            // The word is hidden because the quiz is by ear; the hint controls reveal it for two
            // seconds.
            wordText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            progressText.setText(String.format(getString(R.string.learning_listening_progress),
                    (currentIndex + 1), currentWords.size()));

            // Speaks at once only when at least one engine is ready; otherwise the user taps the
            // speak button later.
            if (SpeechManager.isFirstReady() || SpeechManager.isSecondReady()) {
                speakCurrentWord();
            }

            correctCountText.setText(String.valueOf(correctCount));
            incorrectCountText.setText(String.valueOf(incorrectCount));
        }
    }

    /**
     * Speaks the current word in the language of the selected mode, returning early when the index
     * is out of range, no engine matches the language, that engine is not ready, or the voice is
     * missing.
     */
    public final void speakCurrentWord() {
        if ((currentIndex < 0) || (currentIndex >= currentWords.size())) {
            return;
        }

        Word word = currentWords.get(currentIndex);
        Locale currentLocale;
        TextToSpeech currentTextToSpeech = null;
        String currentUtteranceId = "";

        if (languageMode == 1) {
            currentLocale = new Locale(word.fromLanguage);
        } else {
            currentLocale = new Locale(word.toLanguage);
        }

        // The word's language in the current mode is matched against the two language id resources
        // to pick the engine and its utterance id.
        if (((languageMode == 1) && word.fromLanguage.contentEquals(getResources().getString(R.string.first_language_id)))
                || (languageMode == 2) && word.toLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
            currentTextToSpeech = SpeechManager.getFirstTts();
            currentUtteranceId = firstLanguageUtteranceId;

            if (!SpeechManager.isFirstReady()) {
                // first language text to speech isn't ready.
                return;
            }
        } else if (((languageMode == 1) && word.fromLanguage.contentEquals(getResources().getString(R.string.second_language_id)))
                || (languageMode == 2) && word.toLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
            currentTextToSpeech = SpeechManager.getSecondTts();
            currentUtteranceId = secondLanguageUtteranceId;

            if (!SpeechManager.isSecondReady()) {
                // second language text to speech isn't ready.
                return;
            }
        }

        // Neither engine was picked because the word's language matched neither id.
        if (null == currentTextToSpeech) {
            return;
        }

        int result = currentTextToSpeech.isLanguageAvailable(currentLocale);
        if ((result == TextToSpeech.LANG_NOT_SUPPORTED) || (result == TextToSpeech.LANG_MISSING_DATA)) {
            // Automatic speech on every new word would repeat this toast, so languageWarningShown
            // limits it to once per activity.
            if (!languageWarningShown) {
                Toast.makeText(this, getString(R.string.language_not_supported), Toast.LENGTH_SHORT).show();
                languageWarningShown = true;
            }
        } else {
            currentTextToSpeech.setSpeechRate(1.0f);

            // check device volume before speaking the text.
            if (AppUtils.isSilentMode(this)) {
                if (!volumeWarningShown) {
                    Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                    // make sure we always display this toast only one time.
                    volumeWarningShown = true;
                }
            } else {
                String textToSpeak = "";
                if (languageMode == 1) {
                    textToSpeak = word.inputText;
                } else {
                    textToSpeak = word.translateText;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SpeechHelper.speakUtterance(currentTextToSpeech, textToSpeak,
                            currentUtteranceId);
                } else {
                    // Before Lollipop the utterance id goes through the params map, so the engine
                    // can report progress under this id.
                    HashMap<String, String> errorsMap = new HashMap<>();
                    errorsMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, currentUtteranceId);

                    currentTextToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, errorsMap);
                }
            }
        }
    }

    /**
     * Refreshes the hidden word text after the mode changes, reading the term switch rather than
     * languageMode; the two agree because each switch listener sets both. It does nothing while
     * the dashboard is visible.
     */
    public static void updateDisplayedWord(ListeningActivity listeningActivity) {
        if (listeningActivity.resultDashboard.getVisibility() == View.VISIBLE) {
            return;
        }

        if (listeningActivity.termSwitch.isChecked()) {
            if ((listeningActivity.currentWords.size() > 0) && (listeningActivity.currentIndex >= 0)
                    && (listeningActivity.currentIndex < listeningActivity.currentWords.size())) {
                Word word = listeningActivity.currentWords.get(listeningActivity.currentIndex);
                listeningActivity.wordText.setText(word.inputText);
            }
        } else {
            if ((listeningActivity.currentWords.size() > 0) && (listeningActivity.currentIndex >= 0)
                    && (listeningActivity.currentIndex < listeningActivity.currentWords.size())) {
                Word word = listeningActivity.currentWords.get(listeningActivity.currentIndex);
                listeningActivity.wordText.setText(word.translateText);
            }
        }
    }

    /**
     * Frees the database helper, closes the dialog and removes the ad views and their listeners.
     * It also stops any speech and detaches the progress listeners from the shared engines, so
     * that no callback reaches this activity's views after it is destroyed.
     */
    @Override
    public final void onDestroy() {
        if (null != dbHelper) {
            dbHelper.close();
        }

        if ((null != settingsDialog) && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }

        if (null != adView) {
            // do not use ad view listener anymore.
            adView.setAdListener(null);

            if (null != listeningLayout) {
                listeningLayout.removeView(adView);
            }

            adView.destroy();
        }

        if (null != startAppBanner) {
            startAppBanner.setBannerListener(null);

            if (null != listeningLayout) {
                listeningLayout.removeView(startAppBanner);
            }
        }

        // Lets the ad manager release its own resources.
        adManager.release();

        // stop the text-to-speech engines and detach their progress listeners.
        TextToSpeech firstLanguageTts = SpeechManager.firstTts;
        if (null != firstLanguageTts) {
            if (firstLanguageTts.isSpeaking()) {
                firstLanguageTts.stop();
            }
            firstLanguageTts.setOnUtteranceProgressListener(null);
        }

        TextToSpeech secondLanguageTts = SpeechManager.secondTts;
        if (null != secondLanguageTts) {
            if (secondLanguageTts.isSpeaking()) {
                secondLanguageTts.stop();
            }
            secondLanguageTts.setOnUtteranceProgressListener(null);
        }

        super.onDestroy();
    }

    /**
     * Pauses the ad view with the activity; onResume resumes it.
     */
    @Override
    public final void onPause() {
        if (null != adView) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        if (null != adView) {
            adView.resume();
        }

        super.onResume();
    }

    /**
     * Cuts off speech once the activity is no longer visible; the listeners stay attached until
     * onDestroy.
     */
    @Override
    public final void onStop() {
        // stop the text-to-speech engines.
        TextToSpeech firstLanguageTts = SpeechManager.firstTts;
        if ((null != firstLanguageTts) && firstLanguageTts.isSpeaking()) {
            firstLanguageTts.stop();
        }

        TextToSpeech secondLanguageTts = SpeechManager.secondTts;
        if ((null != secondLanguageTts) && secondLanguageTts.isSpeaking()) {
            secondLanguageTts.stop();
        }

        super.onStop();
    }
}
