/*
 * Runs a picture quiz over the words of one lesson that have images: each question shows a word's
 * text and up to two images, its own and one from another word of the same language. onCreate sets
 * up ads, sounds and views, loads and shuffles the words, and starts the first question if there
 * are at least two. showQuestion fills one reused ImageChoiceTestView from words at questionIndex.
 * onAnswerSelected counts the answer, plays a sound, then moves to the next question or shows the
 * final score. onPause pauses audio, onStop stops and re-prepares it, and onDestroy releases ads
 * and players.
 */
package com.ixlatra.malayalambengalitranslator;
import com.bumptech.glide.Glide;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.callbacks.ImageChoiceBannerListener;
import app.callbacks.ImageChoiceVisibilityListener;
import app.db.TranslatorDatabase;

import com.google.android.gms.ads.AdView;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.ImageChoiceTestView;
import com.startapp.sdk.ads.banner.Banner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import translator.util.AdManager;
import translator.util.SpeechManager;

import view.listener.ChoiceTestAnswerListener;

/**
 * Receives each answer through onAnswerSelected from ChoiceTestAnswerListener; all quiz state
 * lives in the public fields below.
 */
public class ImageChoiceGameActivity extends TTMABaseActivity implements ChoiceTestAnswerListener {

    public TranslatorDatabase wordRepository;
    /**
     * Loaded once in onCreate and reshuffled at the start and on each restart, so its order is the
     * question order.
     */
    public ArrayList<Word> words = new ArrayList<>();

    public int lessonId;
    /**
     * Position in words of the current question; showQuestion only acts while it is between 0 and
     * words.size() - 1.
     */
    public int questionIndex;
    public static final int INITIAL_INDEX = 0;

    /**
     * Reset to zero on restart; together they give the final percentage.
     */
    public int correctCount = 0;
    public int wrongCount = 0;

    public LinearLayout gameContent;
    public LinearLayout finishLayout;
    public Button restartButton;
    public TextView resultText;
    public ProgressBar progressBar;
    public TextView progressText;

    public MediaPlayer correctSound;
    public MediaPlayer wrongSound;

    /**
     * Only checked before a sound starts, so turning it off does not cut a sound that is already
     * playing.
     */
    public boolean soundEnabled = true;

    public ImageView soundToggle;

    public TextView needMoreWordText;
    public Button editButton;

    public ScrollView learningScroll;

    public ConstraintLayout rootLayout;

    public AdManager adManager = null;
    public AdView adView;
    public Banner startAppBanner;

    /**
     * Created on the first showQuestion call and then reused for every question, including after a
     * restart.
     */
    public ImageChoiceTestView testView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_choice_game);

        adManager = new AdManager(this);

        adView = findViewById(R.id.adView);
        rootLayout = findViewById(R.id.cl_imagechoice_game);

        startAppBanner = findViewById(R.id.startappAdView);

        // Only one banner is kept: the unused one is hidden and removed from the root layout so it
        // takes no space.
        if (adManager.isStartApp()) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                if (rootLayout != null) {
                    rootLayout.removeView(adView);
                }
            }
            if (startAppBanner != null) {
                startAppBanner.setBannerListener(new ImageChoiceBannerListener(this));
            }
        } else {
            if (adView != null) {
                adView.loadAd(adManager.adRequest);
                adView.setAdListener(new ImageChoiceVisibilityListener(this));
                adView.setVisibility(View.VISIBLE);
            }
            if (startAppBanner != null) {
                startAppBanner.setVisibility(View.GONE);
                if (rootLayout != null) {
                    rootLayout.removeView(startAppBanner);
                }
            }
        }

        // If any step of loading or preparing the sound throws IOException the player is set to
        // null, and every later use checks for null, so the game then runs without that sound.
        if (correctSound == null){
            correctSound = new MediaPlayer();
            correctSound.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);

            // Get the Asset File Descriptor
            try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.correct)) {
                correctSound.setDataSource(
                        afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength()
                );
                afd.close();
                correctSound.setVolume(9.1f,9.1f);
                correctSound.prepare();
            } catch (IOException ex) {
                correctSound = null;
            }
        }

        // Set up the same way as correctSound, from the other raw resource.
        if (wrongSound == null){
            wrongSound = new MediaPlayer();
            wrongSound.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);

            // Get the Asset File Descriptor
            try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.wrong)) {
                wrongSound.setDataSource(
                        afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength()
                );
                afd.close();
                wrongSound.setVolume(9.1f,9.1f);
                wrongSound.prepare();
            } catch (IOException ex) {
                wrongSound = null;
            }
        }

        // The same repository is later handed to the test view, which queries it for each
        // question's choices.
        wordRepository = new TranslatorDatabase(getApplicationContext());

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        gameContent = findViewById(R.id.rl_game_content);
        learningScroll = findViewById(R.id.sv_learning_content);
        finishLayout = findViewById(R.id.ll_finish_learning);
        restartButton = findViewById(R.id.btn_restart);
        resultText = findViewById(R.id.tv_result);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.text_view_progress);

        // Falls back to lesson 1 when the starting intent carries no LESSON_ID extra.
        lessonId = getIntent().getIntExtra("LESSON_ID",1);

        ImageView cancelImageView = findViewById(R.id.iv_close);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        soundToggle = findViewById(R.id.iv_toggle_sound);

        needMoreWordText = findViewById(R.id.tv_need_more_word);
        editButton = findViewById(R.id.btn_goto_edit);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ImageChoiceGameActivity.this, UpdateLessonActivity.class);
                intent.putExtra("LESSON_ID", lessonId);
                // CLEAR_TOP lets an UpdateLessonActivity already on the back stack be reused
                // instead of stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ImageChoiceGameActivity.this.startActivity(intent);
            }
        });

        soundToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the icon and the flag change here; the players themselves are not touched.
                soundEnabled = !soundEnabled;
                if (soundEnabled){
                    soundToggle.setImageResource(R.drawable.ic_baseline_volume_up_72);
                } else {
                    soundToggle.setImageResource(R.drawable.ic_baseline_volume_off_72);
                }
            }
        });

        words.addAll(wordRepository.listWordsWithImages(lessonId));

        // A question needs a second word to offer as the other choice, so fewer than two words
        // shows the message with the count 2 and a button to edit the lesson.
        if (words.size()>=2){
            Collections.shuffle(words);

            questionIndex = INITIAL_INDEX;
            showQuestion();
        } else {
            needMoreWordText.setVisibility(View.VISIBLE);
            needMoreWordText.setText(String.format(getString(R.string.need_more_word), 2));
            editButton.setVisibility(View.VISIBLE);
            learningScroll.setVisibility(View.GONE);
        }

        // Replays the same loaded words in a new random order without querying the database again.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wrongCount = 0;
                correctCount = 0;
                finishLayout.setVisibility(View.GONE);
                gameContent.setVisibility(View.VISIBLE);
                learningScroll.setVisibility(View.VISIBLE);
                questionIndex = INITIAL_INDEX;

                Collections.shuffle(words);

                showQuestion();
            }
        });
    }

    @Override
    public final void onPause() {
        synchronized (SpeechManager.class) {}
        TextToSpeech sourceTts = SpeechManager.firstTts;
        // The two text-to-speech engines are shared statics, so speech still running from this
        // screen is stopped when it loses focus.
        if (sourceTts != null && sourceTts.isSpeaking()) {
            SpeechManager.firstTts.stop();
        }
        TextToSpeech targetTts = SpeechManager.secondTts;
        if (targetTts != null && targetTts.isSpeaking()) {
            SpeechManager.secondTts.stop();
        }

        // if needed pause the music
        if (correctSound != null) {
            // Paused rather than stopped, so the player stays prepared and can start again at
            // once.
            if (correctSound.isPlaying()) correctSound.pause();
        }
        if (wrongSound != null){
            if (wrongSound.isPlaying()) wrongSound.pause();
        }

        super.onPause();
    }

    @Override
    public final void onStop() {
        synchronized (SpeechManager.class) {}
        TextToSpeech sourceTts = SpeechManager.firstTts;
        if (sourceTts != null) {
            if (sourceTts.isSpeaking()) {
                SpeechManager.firstTts.stop();
            }
            // Clearing the utterance listeners keeps the shared engines from calling back into
            // this stopped screen.
            SpeechManager.firstTts.setOnUtteranceProgressListener(null);
        }
        TextToSpeech targetTts = SpeechManager.secondTts;
        if (targetTts != null) {
            if (targetTts.isSpeaking()) {
                SpeechManager.secondTts.stop();
            }
            SpeechManager.secondTts.setOnUtteranceProgressListener(null);
        }
        // Stopped players must be prepared again before they can play, so they are prepared here.
        if (correctSound != null){
            correctSound.stop();
            try {
                correctSound.prepare();
            } catch (IOException e) {
                correctSound = null;
            }
        }
        if (wrongSound != null){
            wrongSound.stop();
            try {
                wrongSound.prepare();
            } catch (IOException e) {
                wrongSound = null;
            }
        }
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // The ad view is detached and destroyed before the ad manager and the players are
        // released.
        if (adView != null) {
            adView.setAdListener(null);
            if (rootLayout != null) {
                rootLayout.removeView(adView);
            }
            adView.destroy();
        }

        if (startAppBanner != null) {
            startAppBanner.setBannerListener(null);
            if (rootLayout != null) {
                rootLayout.removeView(startAppBanner);
            }
        }

        adManager.release();
        if (correctSound != null) correctSound.release();
        if (wrongSound != null) wrongSound.release();

        super.onDestroy();
    }

    public final void showQuestion(){
        if (testView == null) {
            // Clears whatever the layout held before the first question so only the test view is
            // shown.
            gameContent.removeAllViews();
            testView = new ImageChoiceTestView(this, null);
            testView.adapter = wordRepository;
            testView.answerEnabled = true;
            testView.imageChoiceGameActivity = this;
            gameContent.addView(testView);
        }
        if (questionIndex>=0 && questionIndex<words.size()) {
            Word word = words.get(questionIndex);
            if (word != null) {
                // Each field of the view is reset here because the same view object is reused from
                // question to question.
                testView.targetWord = word;
                testView.questionText.setText(word.inputText);
                testView.choices.clear();
                // An empty Word stands for "nothing chosen yet" on the new question.
                testView.selectedWord = new Word();
                testView.result1View.setVisibility(View.GONE);
                testView.result2View.setVisibility(View.GONE);
                testView.image1View.setEnabled(true);
                testView.image2View.setEnabled(true);
                testView.words.clear();
                // The choice pool is queried again for every question, using the lesson stored on
                // the word itself.
                testView.words.addAll(testView.adapter.listWordsWithImages(word.lessonId));
                Collections.shuffle(testView.words);
                testView.choices.clear();
                testView.choices.add(word);

                // add one other word of the same language as the second choice
                int choiceCount = 1;
                // The target word is never added twice because its own inputText is equal.
                // Example: target "cat" in English, shuffled pool [cat, a Malayalam word, dog]:
                // cat is skipped, the Malayalam word fails the language test, dog is added,
                // choiceCount becomes 2 and the loop ends. If no word matches, choices holds only
                // the target.
                for (Word candidate : testView.words) {
                    if (candidate.inputText != null && word.inputText != null && candidate.fromLanguage.contentEquals(word.fromLanguage)
                            && !word.inputText.contentEquals(candidate.inputText)) {
                        testView.choices.add(candidate);
                        choiceCount++;
                    }
                    if (choiceCount == 2) {
                        break;
                    }
                }
                // Shuffled so the correct word is not always the first image.
                Collections.shuffle(testView.choices);

                if (testView.choices.size() > 0) {
                    // imageUri is stored relative to the app's files directory; if the file is
                    // missing, no new image is loaded into that view.
                    String path = testView.getContext().getFilesDir() + "/" + testView.choices.get(0).imageUri;
                    File file = new File(path);
                    if (file.exists()) {
                        Glide.with(testView.getContext()).load(Uri.fromFile(file)).into(testView.image1View);
                    }
                }
                if (testView.choices.size() > 1) {
                    String path = testView.getContext().getFilesDir() + "/" + testView.choices.get(1).imageUri;
                    File file = new File(path);
                    if (file.exists()) {
                        Glide.with(testView.getContext()).load(Uri.fromFile(file)).into(testView.image2View);
                    }
                }
            }
        }
    }

    @Override
    public final void onAnswerSelected(TestItem testItem) {
        // answered is read as "the chosen answer was right": true counts as correct, false as
        // wrong.
        if (testItem.answered) {
            correctCount++;
            if (correctSound != null && soundEnabled) {
                correctSound.start();
            }
        } else {
            wrongCount++;
            if (wrongSound != null && soundEnabled) {
                wrongSound.start();
            }
        }

        // Advances while questions remain; after the last word the score screen is shown instead.
        if (questionIndex<words.size()-1) {
            questionIndex++;
            showQuestion();
        } else {
            finishLayout.setVisibility(View.VISIBLE);
            gameContent.setVisibility(View.GONE);

            learningScroll.setVisibility(View.GONE);

            // A tie between correct and wrong answers counts as a good result.
            if (correctCount<wrongCount) {
                resultText.setText(getString(R.string.learning_write_result_bad));
            } else {
                resultText.setText(getString(R.string.learning_write_result_good));
            }
            // Dividing by a double keeps the fraction until the cast truncates it: 3 correct and 1
            // wrong give 75, and 2 of 3 give 66.67, stored as 66. The sum is at least one here
            // because this answer was just counted.
            int progress = (int) (100*correctCount/(double)(correctCount+wrongCount));
            progressBar.setProgress(progress);
            // The doubled percent sign prints a literal "%", so 75 shows as "75 %".
            progressText.setText(String.format("%d %%", progress));
        }
    }
}
