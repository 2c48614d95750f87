/*
 * Robolectric tests for the lessons list screen and the lesson detail screen, using lessons seeded
 * through TranslatorDatabase before each screen is built. The static helpers create lessons with
 * numbered words, drain the paused main looper, and lay RecyclerViews out at a fixed size so row
 * view holders exist to be clicked. The tests cover the first page and word counts, search and
 * endless scroll, selection delete, the row menu, the first-start sample import and the detail
 * screen's tiles. setUp sets a Robolectric system property that tearDown clears, so the setting
 * does not outlive each test.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.db.TranslatorDatabase;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;
import translator.util.SpeechManager;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    /**
     * Created fresh in setUp on the Robolectric application; the tests rely on rows written here
     * being visible to the screens they build.
     */
    TranslatorDatabase db;

    @Before
    public void setUp() {
        // Spinners tell their listener only when the selection changes, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        db = new TranslatorDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so clearing it keeps it out of later tests that run in the
        // same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Inserts a lesson, gives it `words` words, and returns its id; zero words leaves the lesson
     * empty. For example, lesson("L", 2) saves "L-term0"/"L-meaning0" and "L-term1"/"L-meaning1".
     * It opens its own database so it can be called statically without a test instance.
     */
    static int lesson(String name, int words) {
        TranslatorDatabase db = new TranslatorDatabase(RuntimeEnvironment.getApplication());
        int id = db.insertLesson(name).getId();
        // Each word goes from ml to bn, with timestamps that rise by 1 ms from a fixed base, so
        // words within one lesson never share a time.
        for (int i = 0; i < words; i++) db.saveWord(id, 0, name + "-term" + i, name + "-meaning" + i, "ml", "bn", 1_700_000_000_000L + i, "", "");
        return id;
    }

    /** Further scroll events while a lessons page is pending start no second load. */
    static void aPendingPageLoadsOnce(ListView lessons) {
        // ListView has no public getter for its scroll listener, so reflection reads it. In
        // onScroll(view, first, visibleCount, total), 5 + 10 = 15 reaches the last row and starts
        // a page load. Scrolling back to 0 and reaching the end again must not add a second
        // loading footer.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lessons, "mOnScrollListener");
        scroll.onScroll(lessons, 5, 10, 15);
        scroll.onScroll(lessons, 0, 10, 15);
        scroll.onScroll(lessons, 5, 10, 15);
        assertEquals(1, lessons.getFooterViewsCount());
    }

    static void idle() {
        // Runs every task queued on the paused main looper up to now; posted work waits until this
        // is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fifty rounds of draining plus a 20 ms sleep, about one second in all, let background work
     * post its results and have them run. An interrupt is swallowed and the loop carries on.
     */
    static void idle(Activity activity) {
        for (int i = 0; i < 50; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * With the item animator removed, changes apply without pending animations. The exact 720x1280
     * measure and layout make the list bind its visible rows; findViewHolderForAdapterPosition
     * returns null for rows that were never laid out.
     */
    static void layOut(RecyclerView list) {
        list.setItemAnimator(null);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    static ActivityController<YourLessonsActivity> lessonsScreen() {
        // With these flags set, the screen shows only the lessons the test seeded; the first-start
        // test leaves them unset to get the sample import. apply() updates the in-memory
        // preferences at once, before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference_translator_key", 0).edit()
                .putBoolean("INSTALL_SAMPLE_DATA", true).putBoolean("SHOW_INSTALL_PACKAGE_DIALOG", false).apply();
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(YourLessonsActivity.class).setup();
    }

    YourLessonsActivity lessons() {
        // Draining lets the first page of lessons load before the list is laid out.
        YourLessonsActivity activity = lessonsScreen().get();
        idle();
        layOut(activity.lessonList);
        return activity;
    }

    @Test
    public void theListShowsFifteenLessonsWithTheirWordCounts() {
        // Lesson word counts cycle 0, 1, 2. L19 is the newest and has 19 % 3 = 1 word, so it heads
        // the list as "1 words".
        for (int i = 0; i < 20; i++) lesson("L" + i, i % 3);
        YourLessonsActivity activity = lessons();
        // Only the first page of 15 out of 20 lessons is loaded.
        assertEquals(15, activity.lessons.size());
        View row = activity.lessonList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("L19", ((TextView) row.findViewById(R.id.lesson_title)).getText().toString());
        assertEquals("1 words", ((TextView) row.findViewById(R.id.lesson_description)).getText().toString());
    }

    @Test
    public void theAddButtonShowsOverTheLessonsAndAfterALessonIsSaved() {
        lesson("Listed", 1);
        ActivityController<YourLessonsActivity> controller = lessonsScreen();
        YourLessonsActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.fabAddLesson.getVisibility());
        activity.fabAddLesson.performClick();
        assertEquals(AddLessonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Saved while the screen is in the background, as the add screen would do.
        lesson("Saved", 2);
        // The full stop/restart cycle makes the screen reload on return, so the newer "Saved"
        // lesson comes first.
        controller.pause().stop().restart().start().resume();
        assertEquals("Saved", activity.lessons.get(0).title);
        assertEquals(View.VISIBLE, activity.fabAddLesson.getVisibility());
    }

    @Test
    public void searchAndEndlessScrollPageThroughTheLessons() {
        for (int i = 0; i < 20; i++) lesson("Lesson " + i, 1);
        lesson("Fruit", 1);
        YourLessonsActivity activity = lessons();
        // None of the "Lesson n" titles contain "Fru", so the filter leaves only "Fruit"; false
        // means the query is not submitted.
        activity.searchView.setQuery("Fru", false);
        assertEquals(1, activity.lessons.size());
        // Clearing the query brings back the paged list, which is laid out again before scrolling.
        activity.searchView.setQuery("", false);
        layOut(activity.lessonList);
        activity.lessonList.scrollToPosition(14);
        layOut(activity.lessonList);
        // Scrolling far past the last of the 15 rows triggers the next page, and idleFor runs any
        // delayed load; 21 is all 20 numbered lessons plus "Fruit".
        activity.lessonList.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(21, activity.lessons.size());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesLessonsWordsAndFiles() throws Exception {
        int keep = lesson("Keep", 1);
        int gone = lesson("Gone", 2);
        // The icon is a real file under filesDir that is named in the lesson, so the test can
        // check that deleting the lesson removes it.
        File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone-icon");
        assertTrue(icon.createNewFile());
        db.updateLessonIcon(gone, "gone-icon");
        YourLessonsActivity activity = lessons();
        // "Gone" was inserted last, so it sits at position 0.
        View goneRow = activity.lessonList.findViewHolderForAdapterPosition(0).itemView;
        // A long press enters selection mode and shows the bottom bar.
        goneRow.performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_bar).getVisibility());
        activity.findViewById(R.id.ll_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the lesson row, its words and its icon file are gone, "Keep" and its
        // word remain, and the screen leaves selection mode.
        assertNull(db.getLessonById(gone));
        assertEquals(0, db.countWordsInLesson(gone));
        assertEquals(1, db.countWordsInLesson(keep));
        assertFalse(icon.exists());
        assertEquals(1, activity.lessons.size());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom_bar).getVisibility());
        assertFalse(activity.lessonAdapter.selectionMode);
    }

    @Test
    public void theRowMenuEditsOrDeletesTheLesson() {
        int id = lesson("Menu", 1);
        YourLessonsActivity activity = lessons();
        View row = activity.lessonList.findViewHolderForAdapterPosition(0).itemView;
        // The more-actions button opens the popup kept in the adapter's contextMenu;
        // performIdentifierAction fires an item as if it were tapped.
        row.findViewById(R.id.iv_more_actions).performClick();
        activity.lessonAdapter.contextMenu.getMenu().performIdentifierAction(R.id.action_edit, 0);
        // Read from the application's record of started activities.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateLessonActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("LESSON_ID", 0));
        row.findViewById(R.id.iv_more_actions).performClick();
        activity.lessonAdapter.contextMenu.getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives delayed deletion work up to three seconds to finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertNull(db.getLessonById(id));
        assertEquals(0, activity.lessons.size());
    }

    @Test
    public void theFirstStartImportsTheSampleLessonsAndOffersPackagesOnce() throws Exception {
        // Built without lessonsScreen's preferences, so the first-start import and the package
        // offer both run.
        YourLessonsActivity activity = Robolectric.buildActivity(YourLessonsActivity.class).setup().get();
        // Polls, with a limit of 10, until the package-dialog flag reads false; the test treats
        // that as the sign that the import has finished.
        Wait.until(() -> !activity.settings.preferences.getBoolean("SHOW_INSTALL_PACKAGE_DIALOG", true), 10);
        assertEquals(2, activity.lessons.size());
        Lesson fruits = db.getLessonByName("Fruits");
        // The sample lesson's icon and its first word's image must exist as files under filesDir,
        // not just as names in the database.
        assertEquals(4, db.countWordsInLesson(fruits.lessonId));
        assertTrue(new File(activity.getFilesDir(), fruits.iconUri).exists());
        assertTrue(new File(activity.getFilesDir(), db.listWordsInLesson(fruits.lessonId).get(0).imageUri).exists());
    }

    @Test
    public void theDetailShowsTheLessonAndEachTileStartsItsScreen() {
        int id = lesson("Detail", 3);
        // Twenty empty lessons give the detail screen's list more rows than one page, so a second
        // page is pending when scrolled.
        for (int i = 0; i < 20; i++) lesson("More " + i, 0);
        LessonDetailActivity activity = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent().putExtra("LESSON_ID", id)).setup().get();
        aPendingPageLoadsOnce(activity.lessonListView);
        assertEquals("Detail", activity.lessonNameText.getText().toString());
        assertEquals("3 words", activity.lessonDescText.getText().toString());
        // tiles[i] must open screens[i], so both arrays have to keep the same length and order.
        int[] tiles = {R.id.ll_learning, R.id.ll_memorycard, R.id.ll_matchgame, R.id.ll_test, R.id.ll_write, R.id.ll_listening,
                R.id.ll_flashcard, R.id.ll_dragndrop, R.id.ll_imagechoice, R.id.ll_imagematchinggame};
        Class<?>[] screens = {LearningActivity.class, MemoryCardActivity.class, MatchGameActivity.class, TestSettingActivity.class,
                LearnWritingActivity.class, ListeningActivity.class, FlashCardActivity.class, DragnDropGameActivity.class,
                ImageChoiceGameActivity.class, ImageMatchingGameActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            // A tile click may post its start to the main looper.
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // 0 is the default returned when LESSON_ID is missing.
            assertEquals(id, started.getIntExtra("LESSON_ID", 0));
        }
        activity.editIcon.performClick();
        assertEquals(UpdateLessonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.homeIcon.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listeningStaysOffForALessonWithNoWordsInASpokenLanguage() {
        int id = db.insertLesson("French").getId();
        // The lesson's only word is fr to en, with no word in the spoken language.
        db.saveWord(id, 0, "bonjour", "hello", "fr", "en", 1_700_000_000_000L, "", "");
        // SpeechManager.instance is shared across tests, so the flag is saved and restored. It is
        // forced true so the lesson's languages are the only reason left for the tile to be off.
        boolean available = SpeechManager.instance.firstLanguageAvailable;
        SpeechManager.instance.firstLanguageAvailable = true;
        ActivityController<LessonDetailActivity> controller = Robolectric.buildActivity(LessonDetailActivity.class,
                new Intent().putExtra("LESSON_ID", id)).setup();
        // Pausing and resuming runs the resume-time check again with the flag already forced.
        controller.pause().resume();
        // Restored before the assertion, so a failing check does not leave the singleton altered.
        SpeechManager.instance.firstLanguageAvailable = available;
        assertFalse(controller.get().llListening.isEnabled());
    }
}
