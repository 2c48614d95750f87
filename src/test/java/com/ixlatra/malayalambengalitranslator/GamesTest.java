/*
 * Drives the lesson quiz and the four picture games end to end against a lesson whose words each
 * have a small image file. Each test builds the activity with the lesson intent and plays through
 * it by reading the current question from the activity's views. It answers most questions right
 * and one wrong on purpose, then checks the score, the finish screen and the result list. Shared
 * helpers answer a quiz, send a game to the background and back, and check that sound players have
 * played and are released on destroy. The main looper is advanced after each answer so any posted
 * step to the next question runs.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import app.db.TranslatorDatabase;
import com.ixlatra.malayalambengalitranslator.model.TestItem;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.ChoiceTestView;
import com.ixlatra.malayalambengalitranslator.view.ImageChoiceTestView;
import com.ixlatra.malayalambengalitranslator.view.ImageDragAndDropTestView;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * A fresh database, the lesson id and the intent that opens that lesson, rebuilt before every
     * test.
     */
    TranslatorDatabase db;
    int lessonId;
    Intent lesson;

    @Before
    public void fourWordsWithImages() throws Exception {
        // Every media source the games load reports 100 ms of playback and no preparation delay,
        // so the shadow players can be prepared and started without real sound files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        db = new TranslatorDatabase(RuntimeEnvironment.getApplication());
        lessonId = db.insertLesson("Four").getId();
        // One word per entry of PracticeTest.WORDS, with the term at index 0 and the meaning at
        // index 1. Each word gets its own one-byte file in the app's files directory, and only the
        // file name is stored as the image reference.
        for (int i = 0; i < PracticeTest.WORDS.length; i++) {
            File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "image" + i);
            try (FileOutputStream out = new FileOutputStream(image)) {
                out.write(new byte[]{1});
            }
            // The timestamp grows by i so every word has a distinct creation time; for example,
            // the third word gets 1_700_000_000_002.
            db.saveWord(lessonId, 0, PracticeTest.WORDS[i][0], PracticeTest.WORDS[i][1], "ml", "bn", 1_700_000_000_000L + i, "", image.getName());
        }
        // A LESSON_WORD_COUNT of 4 is the number the setting screen must show as its question
        // count.
        lesson = new Intent().putExtra("LESSON_ID", lessonId).putExtra("LESSON_WORD_COUNT", 4);
    }

    @Test
    public void theQuizSettingChecksTheNumberOfQuestionsAndStartsTheQuiz() {
        TestSettingActivity activity = Robolectric.buildActivity(TestSettingActivity.class, lesson).setup().get();
        assertEquals("4", activity.questionCountText.getText().toString());
        // Opening the count dialog, blanking its field and confirming leaves an empty count, which
        // Start must refuse with the invalid-number toast instead of launching the quiz.
        activity.questionCountLayout.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_txt_nofquestion)).setText("");
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        activity.startButton.performClick();
        assertEquals(activity.getString(R.string.test_setting_number_of_question_invalid), ShadowToast.getTextOfLatestToast());
        // With the count put back to 4, Start launches TestActivity with that count and multiple
        // choice turned on.
        activity.questionCountText.setText("4");
        activity.startButton.performClick();
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals(4, quiz.getIntExtra("TEST_N_OF_QUESTION", 0));
        assertTrue(quiz.getBooleanExtra("TEST_QUESTION_MULTI_CHOICE", false));
    }

    @Test
    public void aQuizOfFourEndsOnAResultListThatMatchesTheAnswers() {
        // Multiple choice only, no writing questions, and four questions over the four-word
        // lesson.
        Intent quiz = new Intent(lesson).putExtra("TEST_QUESTION_MULTI_CHOICE", true).putExtra("TEST_QUESTION_WRITING", false)
                .putExtra("TEST_N_OF_QUESTION", 4);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, quiz).setup();
        TestActivity activity = controller.get();
        // answerAll gets the question at index 1 wrong, so four results remain and only that one
        // has answered set to false.
        answerAll(activity);
        assertEquals(View.VISIBLE, activity.finishLayout.getVisibility());
        assertEquals(4, activity.results.size());
        assertFalse(activity.results.get(1).answered);
        // The result button hands the results to TestResultActivity as the LIST_TEST_RESULT
        // parcelable list. Building that activity from the same intent checks that the list keeps
        // its order and answered flags.
        activity.findViewById(R.id.btn_view_result).performClick();
        Intent resultIntent = shadowOf(activity).getNextStartedActivity();
        TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, resultIntent).setup().get();
        RecyclerView list = result.findViewById(R.id.test_result_list);
        // Measuring and laying out the list makes the RecyclerView bind its rows, so row binding
        // runs over the results.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        assertEquals(4, list.getAdapter().getItemCount());
        ArrayList<TestItem> shown = resultIntent.getParcelableArrayListExtra("LIST_TEST_RESULT");
        assertEquals(activity.results.get(1).question.inputText, shown.get(1).question.inputText);
        assertFalse(shown.get(1).answered);
        assertTrue(shown.get(0).answered);

        // a restarted quiz keeps time after the screen comes back, and lists only its own answers
        activity.restartButton.performClick();
        // A restart, then a full background-and-foreground cycle. Advancing the looper 500 ms must
        // change the timer text, which shows the timer still ticks after resume.
        controller.pause().stop().restart().start().resume();
        String time = activity.timerText.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertNotEquals(time, activity.timerText.getText().toString());
        // A second full run must leave four results, not eight, so restarting drops the earlier
        // answers.
        answerAll(activity);
        assertEquals(4, activity.results.size());
    }

    /** Answers the quiz's four questions, the second one wrongly. */
    static void answerAll(TestActivity activity) {
        // For each question, it picks the first radio option for which "text equals the right
        // meaning" equals i != 1. That is the right option for questions 0, 2 and 3 and the first
        // wrong one for question 1; it then presses next and runs the looper for a second so the
        // next question is in place.
        for (int i = 0; i < 4; i++) {
            // choiceView is read again on every pass because the question shown changes after each
            // next.
            ChoiceTestView view = activity.choiceView;
            String meaning = PracticeTest.meaningOf(view.word.inputText);
            for (int j = 0; j < view.choiceGroup.getChildCount(); j++) {
                RadioButton option = (RadioButton) view.choiceGroup.getChildAt(j);
                if (option.getText().toString().equals(meaning) == (i != 1)) {
                    option.setChecked(true);
                    break;
                }
            }
            activity.nextButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void aQuizOfALessonWithNoWordsHasNothingToAnswer() {
        // A new lesson with no words, asked for four questions.
        Intent quiz = new Intent().putExtra("LESSON_ID", db.insertLesson("Empty").getId()).putExtra("TEST_QUESTION_MULTI_CHOICE", true)
                .putExtra("TEST_QUESTION_WRITING", false).putExtra("TEST_N_OF_QUESTION", 4);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, quiz).setup().get();
        // Pressing next on a quiz with nothing to ask must create no result.
        activity.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0, activity.results.size());
    }

    @Test
    public void theWritingPromptShowsTheTerm() {
        Intent quiz = new Intent(lesson).putExtra("TEST_QUESTION_MULTI_CHOICE", false).putExtra("TEST_QUESTION_WRITING", true)
                .putExtra("TEST_N_OF_QUESTION", 4);
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, quiz).setup().get();
        // In writing mode the prompt shows the expected word's term, its inputText.
        assertEquals(activity.writingView.correctWord.inputText, activity.writingView.wordView.getText().toString());
    }

    /** Leaves the game and comes back, its players failing on a wrong call as on a device. */
    static void leaveAndComeBack(ActivityController<?> game, MediaPlayer... players) {
        // EMULATE makes each shadow player react to a call its state does not allow as a real
        // player would, instead of ignoring it. A game that misuses a player after the cycle below
        // then fails here.
        for (MediaPlayer player : players) shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        game.pause().stop().restart().start().resume();
    }

    /** Each player has played its sound, and is let go when the game closes. */
    static void assertPlayedThenReleased(ActivityController<?> game, MediaPlayer... players) {
        // A player counts as having played if its shadow is started or has completed playback.
        // After destroy each must be in END, the state after release.
        for (MediaPlayer player : players)
            assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED).contains(shadowOf(player).getState()));
        // Pause and stop come before destroy, in the order the system would call them.
        game.pause().stop().destroy();
        for (MediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void imageChoiceScoresTheTappedPictureAndEndsWithAPercentage() {
        ActivityController<ImageChoiceGameActivity> controller = Robolectric.buildActivity(ImageChoiceGameActivity.class, lesson).setup();
        ImageChoiceGameActivity activity = controller.get();
        // The game is left and resumed before play starts, so its sounds must still work once the
        // activity has come back.
        leaveAndComeBack(controller, activity.correctSound, activity.wrongSound);
        for (int i = 0; i < 4; i++) {
            ImageChoiceTestView view = activity.testView;
            // Which view holds the right picture depends on whether choice 0 is the target word;
            // tapping the other view gives the wrong answer.
            boolean firstIsRight = view.choices.get(0).inputText.equals(view.targetWord.inputText);
            // Only the first of the four is answered wrong, so 3 right out of 4 gives the 75 % the
            // finish screen must show.
            boolean tapRight = i != 0;
            (firstIsRight == tapRight ? view.image1View : view.image2View).performClick();
            // One second of looper time lets the game move on to its next word before testView is
            // read again.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertEquals(View.VISIBLE, activity.finishLayout.getVisibility());
        assertEquals("75 %", activity.progressText.getText().toString());
        assertPlayedThenReleased(controller, activity.correctSound, activity.wrongSound);
    }

    /**
     * Builds a drop DragEvent through the platform's hidden static obtain method, found by
     * reflection, because DragEvent has no public constructor. The first overload with five or
     * more parameters is used whatever its exact signature. Floats get 0, booleans false, the
     * ClipData carries data as plain text labelled choice, and any other parameter type stays
     * null. If no such overload exists, the helper fails with an AssertionError.
     */
    static DragEvent drop(String data) throws Exception {
        for (Method obtain : DragEvent.class.getDeclaredMethods()) {
            if (!obtain.getName().equals("obtain") || obtain.getParameterCount() < 5) continue;
            Class<?>[] types = obtain.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean actionSet = false;
            for (int i = 0; i < types.length; i++) {
                // The first int parameter is taken as the action, and actionSet makes every later
                // int 0.
                if (types[i] == int.class) { args[i] = actionSet ? 0 : DragEvent.ACTION_DROP; actionSet = true; }
                else if (types[i] == float.class) args[i] = 0f;
                else if (types[i] == boolean.class) args[i] = false;
                else if (types[i] == ClipData.class) args[i] = ClipData.newPlainText("choice", data);
                else if (types[i] == ClipDescription.class) args[i] = new ClipDescription("choice", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
            }
            // setAccessible lets the call go through whatever access the method has.
            obtain.setAccessible(true);
            return (DragEvent) obtain.invoke(null, args);
        }
        throw new AssertionError("no DragEvent.obtain");
    }

    @Test
    public void dragAndDropScoresThePictureDroppedOnTheTarget() throws Exception {
        ActivityController<DragnDropGameActivity> controller = Robolectric.buildActivity(DragnDropGameActivity.class, lesson).setup();
        DragnDropGameActivity activity = controller.get();
        leaveAndComeBack(controller, activity.correctPlayer, activity.wrongPlayer);
        for (int i = 0; i < 4; i++) {
            ImageDragAndDropTestView view = activity.dragDropView;
            // right is the index, 0 or 1, of the choice that matches the target, and the dropped
            // choice is identified only by that index sent as text.
            int right = view.choices.get(0).inputText.equals(view.targetWord.inputText) ? 0 : 1;
            // Only the fourth drop uses the other index, which gives three right out of four and
            // the expected 75 %.
            int dropped = i == 3 ? 1 - right : right;
            view.targetView.dispatchDragEvent(drop(String.valueOf(dropped)));
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertEquals(View.VISIBLE, activity.finishLayout.getVisibility());
        assertEquals("75 %", activity.progressText.getText().toString());
        assertPlayedThenReleased(controller, activity.correctPlayer, activity.wrongPlayer);
    }

    @Test
    public void imageMatchingPairsTermsWithPicturesUntilRestart() {
        ActivityController<ImageMatchingGameActivity> controller = Robolectric.buildActivity(ImageMatchingGameActivity.class, lesson).setup();
        ImageMatchingGameActivity activity = controller.get();
        leaveAndComeBack(controller, activity.getCorrectPlayer(), activity.getWrongPlayer());
        // Each round shows three terms and three images, and a term's picture can sit in any image
        // slot.
        View[] terms = {activity.term1View, activity.term2View, activity.term3View};
        View[] images = {activity.image1View, activity.image2View, activity.image3View};
        // Up to four rounds of three pairs each; the loop stops early once the restart button
        // appears at the end of the game.
        for (int round = 0; round < 4 && activity.restartButton.getVisibility() != View.VISIBLE; round++) {
            for (int t = 0; t < 3; t++) {
                Word term = activity.getTermWords().get(t);
                int match = 0;
                // match is the image slot that shows the same word as term t; if no slot matches,
                // it stays 0.
                for (int m = 0; m < 3; m++) if (activity.getImageWords().get(m).inputText.equals(term.inputText)) match = m;
                terms[t].performClick();
                images[match].performClick();
                // Each correct pair must show the confetti at once.
                assertEquals(View.VISIBLE, activity.confettiView.getVisibility());
            }
            // Two seconds let the next round's words load before getTermWords is read again.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        }
        assertEquals(View.VISIBLE, activity.restartButton.getVisibility());
        activity.restartButton.performClick();
        assertEquals(View.GONE, activity.restartButton.getVisibility());
        // Only the correct player is checked because every pair made here is right.
        assertPlayedThenReleased(controller, activity.getCorrectPlayer());
    }

    @Test
    public void theMatchGameCountsPairsAndOffersRestart() {
        MatchGameActivity activity = Robolectric.buildActivity(MatchGameActivity.class, lesson).setup().get();
        // Four pairs for a four-word lesson, spread over 12 card buttons; the loops below skip
        // cards whose text is empty.
        assertEquals(4, activity.pairCount);
        activity.buttons[0].performClick();
        // Finds the first non-empty card after card 0 that is not its partner, looked up in pairs
        // with either card as the key. Clicking it second makes exactly one wrong move.
        int wrong = -1;
        for (int k = 1; k < 12; k++) {
            String a = activity.cardTexts.get(0), b = activity.cardTexts.get(k);
            if (!b.isEmpty() && !b.equals(activity.pairs.get(a)) && !a.equals(activity.pairs.get(b))) { wrong = k; break; }
        }
        activity.buttons[wrong].performClick();
        assertEquals(1, activity.wrongCount);
        // Tries every ordered pair of cards and clicks k then l when l's text is the partner of
        // k's. cardAvailable is read fresh, so cards already matched are skipped.
        for (int k = 0; k < 12; k++) {
            for (int l = 0; l < 12; l++) {
                String a = activity.cardTexts.get(k), b = activity.cardTexts.get(l);
                if (k != l && activity.cardAvailable[k] && activity.cardAvailable[l] && !a.isEmpty() && b.equals(activity.pairs.get(a))) {
                    activity.buttons[k].performClick();
                    activity.buttons[l].performClick();
                }
            }
        }
        // Four correct pairs plus the one wrong try make five moves. The result dialog must then
        // show, and its restart button resets the correct count and closes it.
        assertEquals(4, activity.correctCount);
        assertEquals(5, activity.moveCount);
        assertTrue(activity.resultDialog.isShowing());
        activity.resultDialog.findViewById(R.id.btn_restart).performClick();
        assertEquals(0, activity.correctCount);
        assertFalse(activity.resultDialog.isShowing());
    }
}
