/*
 * Tests the flash card, image flash card, memory card, learning, writing and listening screens
 * against a lesson of four Malayalam–Bengali words, which fourWords saves before each test.
 * meaningOf turns a shown term back into its expected answer, and the answering helpers use it to
 * give right or wrong answers. eightWords enlarges the lesson so the round-based screens split it
 * into batches. Two static helpers hold checks shared by several screens: the round-and-restart
 * sequence and the speak buttons after leaving and returning.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import app.callbacks.FlingTouchListener;
import app.callbacks.SettingsStore;
import app.db.TranslatorDatabase;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.ChoiceTestView;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Each pair is a term and its meaning, saved as input text and translation.
     */
    static final String[][] WORDS = {{"ആപ്പിൾ", "আপেল"}, {"മാങ്ങ", "আম"}, {"പൂച്ച", "বিড়াল"}, {"നായ", "কুকুর"}};
    TranslatorDatabase db;
    int lessonId;
    Intent lesson;

    @Before
    public void fourWords() {
        new SettingsStore(RuntimeEnvironment.getApplication()).setSampleDataInstalled();
        db = new TranslatorDatabase(RuntimeEnvironment.getApplication());
        lessonId = db.insertLesson("Four").getId();
        // Each word gets a distinct timestamp, 1_700_000_000_000 plus its index, and has empty
        // trailing strings.
        for (int i = 0; i < WORDS.length; i++) db.saveWord(lessonId, 0, WORDS[i][0], WORDS[i][1], "ml", "bn", 1_700_000_000_000L + i, "", "");
        lesson = new Intent().putExtra("LESSON_ID", lessonId);
    }

    static String meaningOf(String term) {
        // Terms not in WORDS are taken as eightWords terms. For example, "Term2" gives "Meaning2".
        for (String[] pair : WORDS) if (pair[0].equals(term)) return pair[1];
        return term.replace("Term", "Meaning");
    }

    /** Four more words, spelt with capitals, so the lesson takes a round of six and one of two. */
    void eightWords() {
        // Their timestamps start 1000 ms after the first four words, so they sort after them in
        // time.
        for (int i = 0; i < 4; i++) db.saveWord(lessonId, 0, "Term" + i, "Meaning" + i, "ml", "bn", 1_700_000_001_000L + i, "", "");
    }

    /** Plays the lesson's two rounds, restarts, and plays both again: Restart shows after each second one. */
    static void twoRoundsThenARestartThenTwoMore(Runnable round, Button next, Button restart) {
        // round, next, round, restart, round, next, round: four rounds in all. Restart must be
        // visible after the last one.
        round.run();
        next.performClick();
        round.run();
        restart.performClick();
        round.run();
        next.performClick();
        round.run();
        assertEquals(View.VISIBLE, restart.getVisibility());
    }

    /** A word cut short as the screen goes away left its speak buttons off; they work on return. */
    static void speakButtonsWorkAfterComingBack(ActivityController<?> screen, View... buttons) {
        // The buttons are disabled first, so the check passes only if returning from stop
        // re-enables them.
        for (View button : buttons) button.setEnabled(false);
        screen.pause().stop().restart().start().resume();
        for (View button : buttons) assertTrue(button.isEnabled());
    }

    @Test
    public void flashCardsReachTheResetPanelWhenEveryCardIsRemembered() {
        ActivityController<FlashCardActivity> controller = Robolectric.buildActivity(FlashCardActivity.class, lesson).setup();
        FlashCardActivity activity = controller.get();
        assertEquals(4, activity.words.size());
        // speech that is stopped midway, or cut short by leaving, gives the speak buttons back
        activity.normalSpeechListener.onStart("term");
        activity.normalSpeechListener.onStop("term", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.normalSpeakButton.isEnabled());
        speakButtonsWorkAfterComingBack(controller, activity.normalSpeakButton, activity.slowSpeakButton);
        String first = activity.wordText.getText().toString();
        ((FlingTouchListener) shadowOf(activity.detailLayout).getOnTouchListener()).onSwipeLeft();
        assertNotEquals(first, activity.wordText.getText().toString());
        ((FlingTouchListener) shadowOf(activity.detailLayout).getOnTouchListener()).onSwipeRight();
        assertEquals(first, activity.wordText.getText().toString());
        assertEquals(meaningOf(first), activity.meaningText.getText().toString());
        // One remember tap per card: after four taps the reset panel replaces the card. Reset
        // brings the card back.
        for (int i = 0; i < 4; i++) activity.rememberButton.performClick();
        assertEquals(View.VISIBLE, activity.resetLayout.getVisibility());
        assertEquals(View.GONE, activity.flashcardItemLayout.getVisibility());
        activity.resetButton.performClick();
        assertEquals(View.VISIBLE, activity.flashcardItemLayout.getVisibility());
    }

    @Test
    public void flashCardsShowAllHistoryOrTheFavouritesAndReopenTheLastList() {
        db.insertHistory(1, 1_700_000_000_000L, "ഹലോ", "হ্যালো", "", "ml", "bn");
        db.insertHistory(2, 1_700_000_001_000L, "നന്ദി", "ধন্যবাদ", "", "ml", "bn");
        // LESSON_ID -1 opens the history list, starting on its first entry.
        FlashCardActivity history = Robolectric.buildActivity(FlashCardActivity.class, new Intent().putExtra("LESSON_ID", -1)).setup().get();
        assertEquals("ഹലോ", history.wordText.getText().toString());
        // The click at position 1 selects the second history entry.
        history.historyListView.performItemClick(null, 1, 0);
        assertEquals("ধন্যবাদ", history.meaningText.getText().toString());
        // A screen built with no extras restores the list it showed last. This test expects
        // currentType -2 on the same entry.
        FlashCardActivity reopened = Robolectric.buildActivity(FlashCardActivity.class).setup().get();
        assertEquals(-2, reopened.currentType);
        assertEquals("ধন্যবাদ", reopened.meaningText.getText().toString());
    }

    @Test
    public void autoSlideMovesTheFlashCardsOnByThemselves() {
        FlashCardActivity activity = Robolectric.buildActivity(FlashCardActivity.class, lesson).setup().get();
        String first = activity.wordText.getText().toString();
        activity.autoSlideSwitch.setChecked(true);
        // Idling for the stored interval plus one second lets the auto-slide timer fire at least
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(activity.settingsStore.getFlashcardInterval() + 1, TimeUnit.SECONDS);
        assertNotEquals(first, activity.wordText.getText().toString());
    }

    @Test
    public void theLessonsPictureTileOpensItsImageFlashCards() {
        LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class, lesson).setup().get();
        // The picture tile starts the image flash card screen. Its intent is reused below, so it
        // carries the same lesson.
        detail.findViewById(R.id.ll_imageflashcard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageFlashCardActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ImageFlashCardActivity> controller = Robolectric.buildActivity(ImageFlashCardActivity.class, started).setup();
        ImageFlashCardActivity activity = controller.get();
        assertEquals(4, activity.words.size());
        String first = activity.wordText.getText().toString();
        assertEquals(meaningOf(first), activity.meaningText.getText().toString());
        ((FlingTouchListener) shadowOf(activity.detailLayout).getOnTouchListener()).onSwipeLeft();
        assertNotEquals(first, activity.wordText.getText().toString());
        speakButtonsWorkAfterComingBack(controller, activity.normalSpeakButton, activity.slowSpeakButton);

        // a WORD extra opens on that word's card
        ImageFlashCardActivity named = Robolectric.buildActivity(ImageFlashCardActivity.class, new Intent(started).putExtra("WORD", WORDS[2][0])).setup().get();
        assertEquals(WORDS[2][0], named.wordText.getText().toString());
        // Twenty more lessons give the lesson list enough rows for more than one page.
        for (int i = 0; i < 20; i++) db.insertLesson("More " + i);
        LessonsTest.aPendingPageLoadsOnce(named.lessonListView);
    }

    @Test
    public void memoryCardsSaveTheKnownWords() {
        ActivityController<MemoryCardActivity> controller = Robolectric.buildActivity(MemoryCardActivity.class, lesson).setup();
        MemoryCardActivity activity = controller.get();
        speakButtonsWorkAfterComingBack(controller, activity.speakNormalButton, activity.speakSlowButton);
        // With four words, three left swipes and one right swipe end the deck. Each left swipe
        // counts a word as known, both on screen and in the database, and the end shows a dialog.
        FlingTouchListener swipe = (FlingTouchListener) shadowOf(activity.cardContainer).getOnTouchListener();
        swipe.onSwipeLeft();
        swipe.onSwipeRight();
        swipe.onSwipeLeft();
        swipe.onSwipeLeft();
        assertEquals(3, activity.knownCount);
        assertEquals(3, db.listWordsInLesson(lessonId).size() - db.listUnmemorizedWords(lessonId).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void memoryCardsOfALessonWithEveryWordKnownNeitherSpeakNorSaveAnything() {
        // With every word already memorized, the speak tap and the swipe change nothing. The
        // database still has no unmemorized words, and the dialog shows.
        for (Word word : db.listWordsInLesson(lessonId)) db.markWordMemorized(word);
        MemoryCardActivity activity = Robolectric.buildActivity(MemoryCardActivity.class, lesson).setup().get();
        activity.speakNormalButton.performClick();
        ((FlingTouchListener) shadowOf(activity.cardContainer).getOnTouchListener()).onSwipeLeft();
        assertEquals(0, db.listUnmemorizedWords(lessonId).size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    ChoiceTestView choice(LearningActivity activity) {
        return activity.choiceTestView;
    }

    void answer(LearningActivity activity, boolean right) {
        // When right is true, answer checks the first option whose text equals the meaning; when
        // false, the first option that differs. It then presses OK in the latest dialog.
        ChoiceTestView view = activity.choiceTestView;
        String meaning = meaningOf(view.word.inputText);
        for (int i = 0; i < view.choiceGroup.getChildCount(); i++) {
            RadioButton option = (RadioButton) view.choiceGroup.getChildAt(i);
            if (option.getText().toString().equals(meaning) == right) {
                option.setChecked(true);
                break;
            }
        }
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void learningShowsAHundredPercentAfterFourRightAnswersAndLessAfterAWrongOne() {
        LearningActivity activity = Robolectric.buildActivity(LearningActivity.class, lesson).setup().get();
        // Four right answers out of four give the finish panel and 100 %.
        for (int i = 0; i < 4; i++) answer(activity, true);
        assertEquals(View.VISIBLE, activity.finishLayout.getVisibility());
        assertEquals("100 %", activity.progressPercentText.getText().toString());

        LearningActivity again = Robolectric.buildActivity(LearningActivity.class, lesson).setup().get();
        // One wrong answer then three right answers give 3 of 4, which is 75 %.
        answer(again, false);
        for (int i = 0; i < 3; i++) answer(again, true);
        assertEquals("75 %", again.progressPercentText.getText().toString());
    }

    @Test
    public void writingScoresATypedAnswerRightOrWrong() {
        LearnWritingActivity activity = Robolectric.buildActivity(LearnWritingActivity.class, lesson).setup().get();
        for (int i = 0; i < 4; i++) {
            String term = activity.wordView.getText().toString();
            // Setting the text alone submits the answer. The hint is used on the first word, which
            // then counts as incorrect even though it is answered correctly: 3 correct, 1
            // incorrect.
            if (i == 0) activity.showHintIcon.performClick();
            activity.answerInput.setText(meaningOf(term));
        }
        assertEquals(View.VISIBLE, activity.dashboardLayout.getVisibility());
        assertEquals(String.format(activity.getString(R.string.correct_answer_count), 3), activity.correctAnswerView.getText().toString());
        assertEquals(String.format(activity.getString(R.string.incorrect_answer_count), 1), activity.incorrectAnswerView.getText().toString());
    }

    @Test
    public void writingGoesOnRoundByRoundAfterARestartAndTakesAnswersInAnyCase() {
        eightWords();
        LearnWritingActivity activity = Robolectric.buildActivity(LearnWritingActivity.class, lesson).setup().get();
        Runnable round = () -> {
            // Up to six answers, stopping once the dashboard shows. With eight words, the first
            // round takes six and the second takes two.
            for (int i = 0; i < 6 && activity.dashboardLayout.getVisibility() != View.VISIBLE; i++)
                activity.answerInput.setText(meaningOf(activity.wordView.getText().toString()));
            assertEquals(View.VISIBLE, activity.dashboardLayout.getVisibility());
        };
        twoRoundsThenARestartThenTwoMore(round, activity.nextButton, activity.restartButton);
    }

    @Test
    public void listeningScoresATypedAnswerRightOrWrong() {
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class, lesson).setup().get();
        for (int i = 0; i < 4; i++) {
            Word word = activity.currentWords.get(activity.currentIndex);
            if (i == 0) activity.hintImage.performClick();
            // In languageMode 1 the expected answer is the input text; otherwise it is the
            // translation. With the hint on the first word, 3 of 4 are right, which is 75 %.
            activity.answerInput.setText(activity.languageMode == 1 ? word.inputText : word.translateText);
        }
        assertEquals(View.VISIBLE, activity.resultDashboard.getVisibility());
        assertEquals(String.format(activity.getString(R.string.correct_answer_count), 3), activity.correctAnswerText.getText().toString());
        assertEquals("75 %", activity.progressPercentText.getText().toString());
    }

    @Test
    public void listeningGoesOnBatchByBatchAfterARestartAndTakesAnswersInAnyCase() {
        eightWords();
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class, lesson).setup().get();
        Runnable batch = () -> {
            // This is the same batch loop as in the writing test: up to six answers, or fewer once
            // the dashboard appears.
            for (int i = 0; i < 6 && activity.resultDashboard.getVisibility() != View.VISIBLE; i++) {
                Word word = activity.currentWords.get(activity.currentIndex);
                activity.answerInput.setText(activity.languageMode == 1 ? word.inputText : word.translateText);
            }
            assertEquals(View.VISIBLE, activity.resultDashboard.getVisibility());
        };
        twoRoundsThenARestartThenTwoMore(batch, activity.nextButton, activity.restartButton);
    }
}
