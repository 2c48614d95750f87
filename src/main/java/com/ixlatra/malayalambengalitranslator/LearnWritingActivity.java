/*
 * Runs a typing drill over the words of one lesson: each word is shown in one language and the
 * learner types its translation in the other, moving on as soon as the typed text matches. The
 * lesson's words are shuffled into a pool and drawn in rounds of up to six; each round ends on a
 * results dashboard, and once all the lesson's words have been used, Restart replaces Next.
 * onCreate wires every handler, and the Next and Restart handlers draw a new round and call
 * showCurrentWord, which renders the word at currentIndex and may speak it through SpeechManager's
 * shared engines. A hint scores one mistake per word and stops that word from counting as correct,
 * so correctCount plus incorrectCount equals the round size when showResults computes the
 * percentage.
 */
package com.ixlatra.malayalambengalitranslator;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import speech.SpeechHelper;

import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.startapp.sdk.ads.banner.Banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import app.callbacks.LearnWritingBannerListener;
import app.callbacks.LearnWritingTransitionListener;
import app.db.TranslatorDatabase;
import app.swipe.OnSpeechReadyListener;
import translator.util.AdManager;
import translator.util.AppUtils;
import translator.util.SpeechManager;

/**
 * Screen for one writing lesson; all state lives in public fields because the banner and ad
 * listeners receive this activity and the static showResults reads and writes its fields.
 */
public class LearnWritingActivity extends TTMABaseActivity {

    public AdView adView;
    public Banner startAppBanner;
    /**
     * Container for the question UI; hidden while the results dashboard is shown and made visible
     * again when a new round starts.
     */
    public LinearLayout gameContentLayout;

    // closeIcon for this screen
    public ImageView closeIcon ;

    //icon for speak
    public ImageView speakIcon ;

    //Correct and current mistake
    public TextView currentCorrectView ;
    public TextView currentMistakeView;

    //Show and Helper ImageView
    public ImageView showHintIcon;
    public ImageView correctIcon;
    public ImageView mistakeIcon;

    //Progress and updater
    public ProgressBar progressBar;
    public TextView progressText;

    //LanguageToggle and updater
    public MaterialButtonToggleGroup languageToggleGroup;
    public MaterialButton firstLanguageButton;
    public MaterialButton secondLanguageButton;

    /**
     * Reset to false whenever a new word or round starts; while true, a correct answer adds
     * nothing to correctCount and further hint taps add no more mistakes.
     */
    public boolean hintUsed = false; // To track if hint has been used
    /**
     * Decides direction: when true, wordView shows inputText and the answer must match
     * translateText; when false, the two are swapped.
     */
    public boolean firstLanguageSelected = true;

    /**
     * Number of words drawn for the current round (at most 6, fewer when the pool runs low); added
     * to completedCount when the round ends.
     */
    public int questionsPerRound;
    /**
     * completedCount sums the sizes of the rounds finished since the last restart and is compared
     * with lessonWordCount to decide when Restart replaces Next.
     */
    public int lessonId, lessonWordCount, completedCount;

    public TextView wordView, definitionView, showHintView, correctAnswerView, incorrectAnswerView, learningProgressView;
    public Button nextButton, restartButton;
    public EditText answerInput;
    public LinearLayout dashboardLayout;
    public RelativeLayout rootLayout;

    public TranslatorDatabase wordDatabase;

    public ArrayList<Word> currentWords; // List of words in current round
    public ArrayList<Word> remainingWords; // List of unused words
    /**
     * Every word of the lesson as loaded once in onCreate; Restart refills the pool from this
     * list.
     */
    public ArrayList<Word> lessonWords;

    /**
     * currentIndex points into currentWords; the two counters are per round and are shown live and
     * on the dashboard.
     */
    public int currentIndex, correctCount, incorrectCount;

    /**
     * Utterance ids sent with speech requests; which one is used depends on the word's source
     * language and the selected direction.
     */
    public String firstUtteranceId = "6873";
    public String secondUtteranceId = "6874";

    /**
     * Decides which banner network is used and provides the AdMob request; released in onDestroy.
     */
    public AdManager adsHelper = null;

    // Add variables to track if warnings have been shown
    public boolean volumeWarningShown = false;
    /**
     * Together with languageWarningShown, limits the automatic speech in showCurrentWord to one
     * toast of each kind per activity instance; the speak button ignores these flags and shows its
     * toasts every time.
     */
    public boolean languageWarningShown = false;

    /**
     * Order matters here: the layout must be inflated before any view lookup, and the first round
     * must be drawn and the word views found before showCurrentWord runs at the end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_writing);
        gameContentLayout = findViewById(R.id.rl_game_content);

        //set up ads
        adsHelper = new AdManager(this);
        adView = findViewById(R.id.adView);
        startAppBanner = findViewById(R.id.startappAdView);
        rootLayout = findViewById(R.id.rl_learn_writing);
        // Only one banner network is shown; the other banner view is hidden and detached from the
        // root layout so it takes no space and gets no listener.
        if(adsHelper.isStartApp()){
            // StartApp banner
            if (adView != null) {
                adView.setVisibility(View.GONE);
                if(rootLayout != null){
                    rootLayout.removeView(adView);
                }
            }
            if (startAppBanner != null) {
                startAppBanner.setBannerListener(new LearnWritingBannerListener(this));
            }

        }else{
            //AdMob Banner ad
            adView.loadAd(adsHelper.adRequest);
            if (adView != null) {
                adView.setAdListener(new LearnWritingTransitionListener(this));
            }
            if (startAppBanner != null) {
                startAppBanner.setVisibility(View.GONE);
                if(rootLayout != null){
                    rootLayout.removeView(startAppBanner);
                }
            }
        }

        // Opened here and closed in onDestroy; the lesson's word list and word count both come
        // from it.
        wordDatabase = new TranslatorDatabase(getApplicationContext());

        //initialise view ids
        //from header
        closeIcon = findViewById(R.id.iv_close);
        //from count
        speakIcon = findViewById(R.id.iv_speak);
        currentCorrectView = findViewById(R.id.tv_current_correct);
        currentMistakeView = findViewById(R.id.tv_current_mistake);
        showHintIcon = findViewById(R.id.iv_show_hint);
        correctIcon = findViewById(R.id.iv_correct);
        mistakeIcon = findViewById(R.id.iv_mistake);

        //ProgressBar
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.text_view_progress);

        //language toggles
        languageToggleGroup = findViewById(R.id.languageGroup);
        firstLanguageButton = findViewById(R.id.firstLanguageOption);
        secondLanguageButton = findViewById(R.id.secondLanguageOption);

        // Default selection: Show content in first language
        if (firstLanguageSelected) {
            styleLanguageButton(firstLanguageButton, true); // Active style for first language
            styleLanguageButton(secondLanguageButton, false); // Inactive style for second language
        } else {
            styleLanguageButton(firstLanguageButton, false); // Inactive style for first language
            styleLanguageButton(secondLanguageButton, true); // Active style for second language
        }

        completedCount = 0;

        // With no lesson id in the launching intent, lesson 1 is used.
        lessonId = getIntent().getIntExtra("LESSON_ID", 1);

        lessonWords = wordDatabase.listWordsInLesson(lessonId);
        remainingWords = new ArrayList<>();
        currentWords = new ArrayList<>();

        // Add all words to remaining list and shuffle them
        remainingWords.addAll(lessonWords);
        Collections.shuffle(remainingWords);

        // Select up to 6 unique words (or fewer if less than 6 remain)
        int wordsForRound = 6;
        int wordsAdded = 0;
        for (Word word : remainingWords) {
            currentWords.add(word);
            wordsAdded++;
            if (wordsAdded == wordsForRound) break;
        }

        // Remove selected words from remaining list
        for (Word word : currentWords) {
            remainingWords.remove(word);
        }

        // For example, a lesson of 14 words gives rounds of 6, 6 and 2, and questionsPerRound is 6
        // here.
        questionsPerRound = currentWords.size();
        // Counted by a separate query; showResults offers Restart only when the summed round sizes
        // equal this count exactly.
        lessonWordCount = wordDatabase.countWordsInLesson(lessonId);

        wordView = findViewById(R.id.tv_word);
        definitionView = findViewById(R.id.tv_definition);
        showHintView = findViewById(R.id.tv_show_hint);
        answerInput = findViewById(R.id.edt_definition);
        dashboardLayout = findViewById(R.id.ll_dashboard);
        nextButton = findViewById(R.id.btn_next);
        correctAnswerView = findViewById(R.id.tv_correct_answer);
        incorrectAnswerView = findViewById(R.id.tv_incorrect_answer);
        restartButton = findViewById(R.id.btn_restart);
        learningProgressView = findViewById(R.id.tv_learning_progress);

        // All per-round counters start at zero before the first word is displayed.
        currentIndex = 0;
        correctCount = 0;
        incorrectCount = 0;

        //close icon onClick
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shows the expected answer in place of the input box for 2000 ms, then swaps them back.
        showHintView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        definitionView.setVisibility(View.VISIBLE);
                        answerInput.setVisibility(View.GONE);
                        // The Handler is created on the main thread, so the delayed swap runs
                        // there and may touch the views.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        definitionView.setVisibility(View.GONE);
                                        answerInput.setVisibility(View.VISIBLE);
                                    }
                                },
                                2000
                        );
                        // Only the first hint tap on a word counts as a mistake; repeat taps
                        // within the same word add nothing.
                        if (!hintUsed) {
                            incorrectCount++;
                        }
                        hintUsed = true;
                    }
                }
        );

        // Same hint behaviour as the text link, with a fade-in on the icon; both share hintUsed,
        // so using either one counts a single mistake per word.
        showHintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startFadeIn(getApplicationContext(), showHintIcon);
                definitionView.setVisibility(View.VISIBLE);
                answerInput.setVisibility(View.GONE);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                definitionView.setVisibility(View.GONE);
                                answerInput.setVisibility(View.VISIBLE);
                            }
                        },
                        2000
                );
                if (!hintUsed) {
                    incorrectCount++;
                }
                hintUsed = true;
            }
        });

        // Checks the answer on every edit, so a word is accepted the moment the typed text
        // matches; there is no submit button.
        answerInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // currentWords must be non-empty here; after the last word currentIndex
                        // stays on that word, so later edits still read a valid entry.
                        Word currentWord = currentWords.get(currentIndex);
                        if (firstLanguageSelected) {
                            // The input and the stored answer are both lower-cased and trimmed.
                            if (charSequence.toString().toLowerCase().trim().contentEquals(currentWord.translateText.toLowerCase().trim())) {
                                // Input and answer are compared without case and outer whitespace,
                                // so typing "House " matches a stored "house".
                                if (!hintUsed) {
                                    correctCount++;
                                }
                                // Before the last word it advances and redraws; on the last word
                                // the round ends and the dashboard is shown.
                                if (currentIndex < currentWords.size() - 1) {
                                    if (currentIndex < currentWords.size() - 1) {
                                        currentIndex++;
                                        showCurrentWord();
                                        // Cleared after showCurrentWord has already drawn the next
                                        // word, so the hint state applies to that new word.
                                        hintUsed = false;
                                    }
                                } else {
                                    showResults(LearnWritingActivity.this);
                                }

                                // Clearing the box fires onTextChanged again with the empty text,
                                // before the next word is typed.
                                answerInput.setText("");
                            }

                        } else {
                            // Reverse direction: the word shown is translateText, so the typed
                            // text must match inputText under the same lower-case and trim rule.
                            if (charSequence.toString().toLowerCase().trim().contentEquals(currentWord.inputText.toLowerCase().trim())) {
                                if (!hintUsed) {
                                    correctCount++;
                                }
                                if (currentIndex < currentWords.size() - 1) {
                                    if (currentIndex < currentWords.size() - 1) {
                                        currentIndex++;
                                        showCurrentWord();
                                        hintUsed = false;
                                    }
                                } else {
                                    showResults(LearnWritingActivity.this);
                                }

                                answerInput.setText("");
                            }
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {}
                }
        );

        // Starts the next round from the words still in the pool, resetting the per-round
        // counters; completedCount is kept so the lesson's progress carries across rounds.
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintUsed = false;
                        currentIndex = 0;
                        correctCount = 0;
                        incorrectCount = 0;
                        currentWords.clear();

                        // Shuffle remaining words and select the next 6 unique ones
                        Collections.shuffle(remainingWords);
                        int wordsForRound = 6;
                        int wordsAdded = 0;
                        for (Word word : remainingWords) {
                            currentWords.add(word);
                            wordsAdded++;
                            if (wordsAdded == wordsForRound) break;
                        }
                        for (Word word : currentWords) {
                            remainingWords.remove(word);
                        }
                        questionsPerRound = currentWords.size();

                        // An empty draw skips showCurrentWord, which would otherwise index into an
                        // empty list.
                        if(currentWords.size() > 0){
                            showCurrentWord();
                        }
                        gameContentLayout.setVisibility(View.VISIBLE);
                        dashboardLayout.setVisibility(View.GONE);
                        definitionView.setVisibility(View.GONE);
                        //Set up for counter layout
                        learningProgressView.setText(String.format(getString(R.string.learning_writing_progress),1, currentWords.size()));
                        showHintIcon.setVisibility(View.VISIBLE);
                        correctIcon.setVisibility(View.VISIBLE);
                        mistakeIcon.setVisibility(View.VISIBLE);
                        currentCorrectView.setVisibility(View.VISIBLE);
                        currentMistakeView.setVisibility(View.VISIBLE);
                    }
                }
        );

        // Begins the lesson again with every word back in the pool and all counters, including
        // completedCount, at zero.
        restartButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintUsed = false;
                        currentIndex = 0;
                        correctCount = 0;
                        incorrectCount = 0;
                        currentWords.clear();
                        // Restart clears both lists, refills from lessonWords and counts the
                        // rounds from zero again, with Next back in place of Restart.
                        completedCount = 0;
                        nextButton.setVisibility(View.VISIBLE);
                        restartButton.setVisibility(View.GONE);
                        // The pool is emptied before refilling, so words left over from earlier
                        // rounds are not added twice.
                        remainingWords.clear();

                        // Re-add all words from the lesson, shuffle, and select the first 6 unique ones
                        remainingWords.addAll(lessonWords);
                        Collections.shuffle(remainingWords);
                        int wordsForRound = 6;
                        int wordsAdded = 0;
                        for (Word word : remainingWords) {
                            currentWords.add(word);
                            wordsAdded++;
                            if (wordsAdded == wordsForRound) break;
                        }
                        for (Word word : currentWords) {
                            remainingWords.remove(word);
                        }
                        questionsPerRound = currentWords.size();

                        gameContentLayout.setVisibility(View.VISIBLE);
                        dashboardLayout.setVisibility(View.GONE);
                        definitionView.setVisibility(View.GONE);
                        //Set up for counter layout
                        showHintIcon.setVisibility(View.VISIBLE);
                        correctIcon.setVisibility(View.VISIBLE);
                        mistakeIcon.setVisibility(View.VISIBLE);
                        currentCorrectView.setVisibility(View.VISIBLE);
                        currentMistakeView.setVisibility(View.VISIBLE);
                        //Set up for counter layout
                        learningProgressView.setText(String.format(getString(R.string.learning_writing_progress),1, currentWords.size()));
                        if(currentWords.size() > 0){
                            showCurrentWord();
                        }
                    }
                }
        );

        // Speaks the word currently shown, using the engine that matches the word's source
        // language.
        speakIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextToSpeech textToSpeech = null;
                        String utterance = "";
                        Word currentWord = currentWords.get(currentIndex);
                        // The word's fromLanguage string is used directly as the locale's
                        // language, and that locale is checked against the engine before speaking.
                        Locale locale = new Locale(currentWord.fromLanguage);
                        // The source language is compared with the two language ids from
                        // resources; a word with neither leaves textToSpeech null, so nothing is
                        // spoken and only the fade-in runs.
                        if(currentWord.fromLanguage.contentEquals(getResources().getString(R.string.first_language_id))){
                            textToSpeech = SpeechManager.getFirstTts();
                            // The utterance id depends on both the engine and the direction; with
                            // the first engine and the first language selected, secondUtteranceId
                            // is used.
                            utterance = firstLanguageSelected ? secondUtteranceId : firstUtteranceId;
                            // Check if firstSpeech is ready
                            if ((!firstLanguageSelected && !SpeechManager.isFirstReady()) || (firstLanguageSelected && !SpeechManager.isSecondReady())) {
                                AppUtils.startFadeIn(getApplicationContext(), speakIcon);
                                return;
                            }
                        }else if(currentWord.fromLanguage.contentEquals(getResources().getString(R.string.second_language_id))){
                            textToSpeech = SpeechManager.getSecondTts();
                            utterance = firstLanguageSelected ? firstUtteranceId : secondUtteranceId;
                            // Check if secondSpeech is ready
                            if ((firstLanguageSelected && !SpeechManager.isSecondReady()) || (!firstLanguageSelected && !SpeechManager.isFirstReady())) {
                                AppUtils.startFadeIn(getApplicationContext(), speakIcon);
                                return;
                            }
                        }

                        // Missing language data or an unsupported locale shows a toast; otherwise
                        // speech runs at normal rate unless the device is silent.
                        if(textToSpeech != null){
                            if (textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA || textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Toast.makeText(LearnWritingActivity.this, getResources().getString(R.string.language_not_supported), Toast.LENGTH_LONG).show();
                            } else {
                                textToSpeech.setSpeechRate(1);
                                if (AppUtils.isSilentMode(LearnWritingActivity.this)) {
                                    Toast.makeText(LearnWritingActivity.this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                                } else {
                                    // From API 21 speech goes through the SpeechHelper with the
                                    // utterance id. Older devices use the deprecated speak call,
                                    // which here passes no id, so the progress listeners get no
                                    // id.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                        SpeechHelper.speakUtterance(textToSpeech, (firstLanguageSelected ? currentWord.inputText : currentWord.translateText), utterance);
                                    } else {
                                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            textToSpeech.speak((firstLanguageSelected ? currentWord.inputText : currentWord.translateText),TextToSpeech.QUEUE_FLUSH, null);
                                        }
                                    }
                                }
                            }
                        }
                        // Fades the icon in after each attempt, spoken or not, except on the early
                        // return when the engine check fails, which fades it in before returning.
                        AppUtils.startFadeIn(getApplicationContext(), speakIcon);
                    }
                }
        );

        // Only the checked event acts; the event fired for the button being unchecked is ignored.
        // The word is redrawn so its shown and expected texts swap.
        languageToggleGroup.addOnButtonCheckedListener(
                new MaterialButtonToggleGroup.OnButtonCheckedListener() {
                    @Override
                    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                        if (isChecked) {
                            if (checkedId == R.id.firstLanguageOption) {
                                firstLanguageSelected = true;
                            } else if (checkedId == R.id.secondLanguageOption) {
                                firstLanguageSelected = false;
                            }
                            // Update button styles
                            if (firstLanguageSelected) {
                                styleLanguageButton(firstLanguageButton, true); // Active style for first language
                                styleLanguageButton(secondLanguageButton, false); // Inactive style for second language
                            } else {
                                styleLanguageButton(firstLanguageButton, false); // Inactive style for first language
                                styleLanguageButton(secondLanguageButton, true); // Active style for second language
                            }
                            // Update the displayed word and definition based on the selected language
                            showCurrentWord();
                        }
                    }
                }
        );

        // Hands the activity's progress listeners and ready callbacks to the shared SpeechManager;
        // all of them act on speakIcon.
        SpeechManager.instance.initialize(
                getApplicationContext(),
                speakListenerOne,
                speakListenerTwo,
                speechCallbackOne,
                speechCallbackTwo
        );
        // Draws the first word of the round drawn above; if the lesson has no words,
        // showCurrentWord does nothing.
        showCurrentWord();
    }

    /**
     * Releases the database, both banner views and the ad helper before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (wordDatabase != null) {
            wordDatabase.close();
        }
        if (adView != null) {
            adView.setAdListener(null);
            if(rootLayout != null){
                rootLayout.removeView(adView);
            }
            adView.destroy();
        }
        if (startAppBanner != null) {
            startAppBanner.setBannerListener(null);
            if(rootLayout != null){
                rootLayout.removeView(startAppBanner);
            }
        }
        // Speech engines are held statically by SpeechManager, so any speech is stopped and the
        // listeners that reference this activity's speakIcon are detached.
        adsHelper.release();
        // Stop any ongoing speech and detach the progress listeners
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
        super.onDestroy();
    }

    /**
     * AdMob banner is paused with the activity and resumed in onResume; the StartApp banner gets
     * no pause or resume calls here.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Stops speech and clears the listeners through SpeechManager whenever the screen is no longer
     * visible.
     */
    @Override
    public void onStop() {
        SpeechManager.instance.stopSpeaking();
        SpeechManager.instance.stopAndClearListeners();
        super.onStop();
    }

    /**
     * Renders currentWords[currentIndex] for the current direction, hides the answer text, updates
     * the "n of m" counter and, when an engine is ready, speaks the shown word; it does nothing
     * for an empty round.
     */
    public void showCurrentWord() {
        if(currentWords.size() > 0){
            Word currentWord = currentWords.get(currentIndex);
            // wordView shows the prompt and definitionView holds the expected answer, which stays
            // hidden until a hint is used.
            wordView.setText(firstLanguageSelected ? currentWord.inputText : currentWord.translateText);
            definitionView.setText(firstLanguageSelected ? currentWord.translateText : currentWord.inputText);
            definitionView.setVisibility(View.GONE);
            showHintView.setVisibility(View.VISIBLE);
            //Set up for counter layout
            learningProgressView.setText(String.format(getString(R.string.learning_writing_progress), currentIndex + 1, currentWords.size()));

            //do speakin logic here
            speaking:
            if (SpeechManager.isFirstReady() || SpeechManager.isSecondReady()) {
                // The locale is built from the word's source language code.
                Locale locale = new Locale(currentWord.fromLanguage);

                TextToSpeech textToSpeech = null;
                String utterance = "";
                // Engine choice and readiness test follow the same rules as the speak button, but
                // a failed check only skips speaking instead of fading in the icon.
                if (currentWord.fromLanguage.contentEquals(getResources().getString(R.string.first_language_id))) {
                    textToSpeech = SpeechManager.getFirstTts();
                    utterance = firstLanguageSelected ? secondUtteranceId : firstUtteranceId;
                    // Check if firstSpeech is ready
                    if ((!firstLanguageSelected && !SpeechManager.isFirstReady()) || (firstLanguageSelected && !SpeechManager.isSecondReady())) {
                        // Leaves the labelled block, so speech is skipped but the score views
                        // below are still updated.
                        break speaking;
                    }
                } else if (currentWord.fromLanguage.contentEquals(getResources().getString(R.string.second_language_id))) {
                    textToSpeech = SpeechManager.getSecondTts();
                    utterance = firstLanguageSelected ? firstUtteranceId : secondUtteranceId;
                    // Check if secondSpeech is ready
                    if ((firstLanguageSelected && !SpeechManager.isSecondReady()) || (!firstLanguageSelected && !SpeechManager.isFirstReady())) {
                        break speaking;
                    }
                }

                // A null engine, from a source language matching neither id, skips speech
                // entirely.
                if (textToSpeech != null) {
                    if (textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_MISSING_DATA ||
                            textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED) {
                        // Only the first unsupported-language case per activity instance shows a
                        // toast; later words stay silent without a message.
                        if (!languageWarningShown) {
                            Toast.makeText(this, getString(R.string.language_not_supported), Toast.LENGTH_SHORT).show();
                            languageWarningShown = true; // Mark as shown
                        }
                    } else {
                        textToSpeech.setSpeechRate(1);
                        if (AppUtils.isSilentMode(this)) {
                            // Silent mode blocks speech; the toast appears once per activity
                            // instance.
                            if (!volumeWarningShown) { // Check if warning has been shown
                                Toast.makeText(this, getString(R.string.volume_is_off), Toast.LENGTH_SHORT).show();
                                volumeWarningShown = true; // Mark as shown
                            }
                        } else {
                            // From API 21 the SpeechHelper speaks with the utterance id; below
                            // that, the id goes in the params map, and both use QUEUE_FLUSH so a
                            // new word replaces any speech still playing.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                SpeechHelper.speakUtterance(textToSpeech, (firstLanguageSelected ? currentWord.inputText : currentWord.translateText), utterance);
                            } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utterance);
                                textToSpeech.speak((firstLanguageSelected ? currentWord.inputText : currentWord.translateText), TextToSpeech.QUEUE_FLUSH, map);
                            }
                        }
                    }
                }
            }
            // Live scores are refreshed with every word, so a hint mistake shows when the next
            // word is drawn.
            currentCorrectView.setText(String.valueOf(correctCount));
            currentMistakeView.setText(String.valueOf(incorrectCount));
        }
    }

    /**
     * Ends a round: swaps to the dashboard, shows counts and percentage, updates lesson progress
     * and hides the keyboard. It is static and works only through the activity passed in.
     */
    public static void showResults(LearnWritingActivity activity) {
        activity.gameContentLayout.setVisibility(View.GONE);
        activity.dashboardLayout.setVisibility(View.VISIBLE);

        activity.correctAnswerView.setText(
                String.format(activity.getString(R.string.correct_answer_count),
                        activity.correctCount)
        );
        activity.incorrectAnswerView.setText(
                String.format(activity.getString(R.string.incorrect_answer_count),
                        activity.incorrectCount)
        );
        // Adds this round's size to the lesson total, for example 6 + 6 + 2 = 14 for a 14-word
        // lesson.
        activity.completedCount = activity.completedCount + activity.questionsPerRound;
        // Only an exact match with lessonWordCount swaps Next for Restart; at 6 or 12 of 14 the
        // Next button stays.
        if (activity.completedCount == activity.lessonWordCount) {
            activity.nextButton.setVisibility(View.GONE);
            activity.restartButton.setVisibility(View.VISIBLE);
        }
        activity.showHintView.setVisibility(View.GONE);
        activity.showHintIcon.setVisibility(View.GONE);
        activity.correctIcon.setVisibility(View.GONE);
        activity.mistakeIcon.setVisibility(View.GONE);
        activity.currentCorrectView.setVisibility(View.GONE);
        activity.currentMistakeView.setVisibility(View.GONE);

        // Each word adds one to either the correct or the incorrect count, so the denominator is
        // the round size; 4 correct of 6 gives 66.67, cut to 66 by the int cast.
        double correctPercentage = (double) activity.correctCount * 100.0 / (activity.correctCount + activity.incorrectCount);
        int progressvalue = (int) correctPercentage;

        // The bar and label both show the truncated whole percentage, formatted with a literal
        // percent sign.
        activity.progressBar.setProgress(progressvalue);
        activity.progressText.setText(String.format("%d %%", progressvalue));
        // Clear the focus from the EditText
        activity.answerInput.clearFocus();

        // The keyboard is hidden using the window token of whichever view still has focus after
        // the input box gives it up.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    //////////////////////////Listeners or callback for Speaking////////////////////////
    public UtteranceProgressListener speakListenerOne = new UtteranceProgressListener() {
        // The engine calls these methods off the main thread, so each one posts its speakIcon
        // change to the UI thread; the button is disabled while speech plays.
        @Override
        public void onStart(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakIcon.setEnabled(false);
                }
            });
        }

        // Speech finished, so the speak button is enabled again.
        @Override
        public void onDone(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakIcon.setEnabled(true);
                }
            });
        }

        // A failed utterance also enables the button again, so an error does not leave it
        // disabled.
        @Override
        public void onError(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakIcon.setEnabled(true);
                }
            });
        }
    };

    /**
     * Same behaviour as speakListenerOne, given to SpeechManager as the listener for the second
     * engine.
     */
    public UtteranceProgressListener speakListenerTwo = new UtteranceProgressListener() {
        @Override
        public void onStart(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakIcon.setEnabled(false);
                }
            });
        }

        @Override
        public void onDone(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakIcon.setEnabled(true);
                }
            });
        }

        @Override
        public void onError(String s) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    speakIcon.setEnabled(true);
                }
            });
        }
    };

    // Initialize callbacks
    public OnSpeechReadyListener speechCallbackOne = new OnSpeechReadyListener() {
        // Called through SpeechManager when its first engine is ready; either callback makes the
        // speak icon clickable.
        @Override
        public void onReady() {
            // Set the speakIcon to clickable when firstSpeech is ready
            speakIcon.setClickable(true);
        }
    };

    /**
     * Called when the second engine is ready; it also makes the speak icon clickable.
     */
    public OnSpeechReadyListener speechCallbackTwo = new OnSpeechReadyListener() {
        @Override
        public void onReady() {
            // Set the speakIcon to clickable when secondSpeech is ready
            speakIcon.setClickable(true);
        }
    };

    /**
     * Helper method to style the language buttons based on selection state
     * @param button The MaterialButton to style
     * @param isSelected Whether this button is currently selected
     */
    public void styleLanguageButton(MaterialButton button, boolean isSelected) {
        // Active and inactive styles swap the same two colours between background and text.
        if (!isSelected) {
            // White background with primary-colored text
            button.setBackgroundColor(getResources().getColor(R.color.white));
            button.setTextColor(getResources().getColor(R.color.colorPrimary));

        } else {
            // Primary-colored background with white text
            button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            button.setTextColor(getResources().getColor(R.color.white));
        }
    }
}
