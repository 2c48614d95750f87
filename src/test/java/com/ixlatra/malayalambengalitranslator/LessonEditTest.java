/*
 * Tests creating, editing, moving and deleting lessons through AddLessonActivity and
 * UpdateLessonActivity against a fresh database. Rows are added through the add button and filled
 * in code, and saving goes through onOptionsItemSelected with menu items. Confirmation dialogs are
 * clicked through, and the looper is idled before the database is checked. Asynchronous results
 * such as icon files, word images and suggestions are awaited with Wait.until. One test writes
 * saved instance state through a Parcel and rebuilds both screens from it, as after process death.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.db.TranslatorDatabase;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;
import com.ixlatra.malayalambengalitranslator.view.DefinitionItemView;

@RunWith(RobolectricTestRunner.class)
public class LessonEditTest {
    TranslatorDatabase db;

    @Before
    public void setUp() {
        // The spinner property is set before each test and cleared after it, so it does not carry
        // over into other test classes.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        db = new TranslatorDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }


    static DefinitionItemView addRow(AddLessonActivity activity, String term, String definition) {
        // Each press of the add button appends a row view, and the newest row is the last in
        // definitionViews.
        activity.findViewById(R.id.fab_add_definition).performClick();
        DefinitionItemView row = activity.definitionViews.get(activity.definitionViews.size() - 1);
        row.wordEdit.setText(term);
        row.definitionEdit.setText(definition);
        return row;
    }

    @Test
    public void anAddedLessonGetsItsNameIconAndWordsAndTheListOpens() throws Exception {
        AddLessonActivity activity = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        activity.lessonNameEdit.setText("Fruits");
        // The lesson icon file name is filled in asynchronously, so the test waits for it before
        // saving; the second argument of Wait.until is 6.
        Wait.until(() -> !TextUtils.isEmpty(activity.lessonIconFile), 6);
        DefinitionItemView apple = addRow(activity, "ആപ്പിൾ", "আপেল");
        // Likewise, the first row's word must get its image file before saving.
        Wait.until(() -> !TextUtils.isEmpty(apple.word.imageUri), 6);
        addRow(activity, "മാങ്ങ", "আম");
        // Rows that lack a term or a definition are left out on save, so only two words are
        // stored.
        addRow(activity, "", "no term");
        addRow(activity, "no definition", "");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

        Lesson saved = db.getLessonByName("Fruits");
        assertTrue(new File(activity.getFilesDir(), saved.iconUri).exists());
        ArrayList<Word> words = db.listWordsInLesson(saved.lessonId);
        assertEquals(2, words.size());
        // Stored order is not assumed, so the apple row is found by its term.
        Word savedApple = "ആപ്പിൾ".equals(words.get(0).inputText) ? words.get(0) : words.get(1);
        assertEquals("আপেল", savedApple.translateText);
        assertEquals("ml", savedApple.fromLanguage);
        // iconUri and imageUri hold file names relative to the app's files directory.
        assertTrue(new File(activity.getFilesDir(), savedApple.imageUri).exists());
        assertEquals(YourLessonsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyNameSavesNothingAndFocusesTheName() {
        AddLessonActivity activity = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        addRow(activity, "ആന", "হাতি");
        // Focus starts on a definition so the check below shows that saving moved focus to the
        // empty name.
        activity.definitionViews.get(0).definitionEdit.requestFocus();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(activity.lessonNameEdit.hasFocus());
        assertEquals(0, db.getAllLessons().size());
    }

    @Test
    public void focusingADefinitionSuggestsTheServersTranslation() throws Exception {
        AddLessonActivity activity = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        DefinitionItemView row = addRow(activity, "നന്ദി", "");
        row.definitionEdit.requestFocus();
        // The suggestion list fills asynchronously after the definition gets focus. Clicking its
        // first entry sets the row's translation and keeps the term.
        Wait.until(() -> row.suggestList.getVisibility() == View.VISIBLE && row.suggestList.getAdapter() != null, 6);
        assertEquals("ধন্যবাদ", row.suggestList.getAdapter().getItem(0));
        row.suggestList.performItemClick(null, 0, 0);
        assertEquals("ধন্যবাদ", row.word.translateText);
        assertEquals("നന്ദി", row.word.inputText);
    }

    @Test
    public void theSpeakerIconAsksForSpeechAndTheOcrIconForOcrData() {
        AddLessonActivity activity = Robolectric.buildActivity(AddLessonActivity.class).setup().get();
        DefinitionItemView row = addRow(activity, "", "");
        // The start icon asks for speech recognition as a result activity, with the language extra
        // ml_IN.
        row.wordLayout.findViewById(com.google.android.material.R.id.text_input_start_icon).performClick();
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        assertEquals("ml_IN", speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // The end icon shows a dialog and sets cameraInputType to 1 before any picture is taken.
        row.wordLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(1, activity.cameraInputType);
    }

    /**
     * Takes pairs two at a time as term then definition. Each word's time grows with its pair
     * offset, so the second pair gets 1_700_000_000_002.
     */
    int lessonWithWords(String name, String... pairs) {
        int id = db.insertLesson(name).getId();
        for (int i = 0; i < pairs.length; i += 2) db.saveWord(id, 0, pairs[i], pairs[i + 1], "ml", "bn", 1_700_000_000_000L + i, "", "");
        return id;
    }

    UpdateLessonActivity edit(int id) {
        return Robolectric.buildActivity(UpdateLessonActivity.class, new Intent().putExtra("LESSON_ID", id)).setup().get();
    }

    @Test
    public void editingRenamesTheLessonAndKeepsItsWords() {
        int id = lessonWithWords("Fruit", "ആപ്പിൾ", "আপেল", "മാങ്ങ", "আম");
        UpdateLessonActivity activity = edit(id);
        // One row view per stored word.
        assertEquals(2, activity.definitionViews.size());
        activity.lessonNameInput.setText("Fruits");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Idling lets the save finish before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fruits", db.getLessonById(id).title);
        assertEquals(2, db.countWordsInLesson(id));
    }

    @Test
    public void withNoLessonTheEditScreenSavesANewOne() {
        // With id 0 no lesson is loaded, so saving creates one from the name field and opens
        // LessonDetailActivity.
        UpdateLessonActivity activity = edit(0);
        activity.lessonNameInput.setText("Fresh");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(LessonDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Fresh", db.getLessonByName("Fresh").title);
    }

    @Test
    public void bothLessonScreensComeBackAfterTheProcessIsKilledWithTheDirectionAndThePhoto() {
        int id = lessonWithWords("Fruit", "ആപ്പിൾ", "আপেল");
        // The photo Uri is only compared after the restore, never opened.
        Uri photo = Uri.parse("content://com.ixlatra.malayalambengalitranslator.fileprovider/photo");
        for (Class<? extends android.app.Activity> screen : Arrays.asList(AddLessonActivity.class, UpdateLessonActivity.class)) {
            Intent intent = new Intent().putExtra("LESSON_ID", id);
            ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            Spinner direction = controller.get().findViewById(R.id.term_language_spinner);
            // Selects position 1 of the term-language spinner, then idles so its listener runs.
            direction.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            // cameraImageUri is a private field, so it is set and later read by reflection.
            ReflectionHelpers.setField(controller.get(), "cameraImageUri", photo);
            Bundle saved = new Bundle();
            controller.saveInstanceState(saved);
            // Writing the saved Bundle to a Parcel and reading it back from position 0 keeps only
            // what survives parceling. A brand-new activity is then set up from that Bundle.
            Parcel parcel = Parcel.obtain();
            saved.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            android.app.Activity back = Robolectric.buildActivity(screen, intent).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
            shadowOf(Looper.getMainLooper()).idle();
            // Both the spinner position and the photo Uri must come back.
            assertEquals(1, ((Spinner) back.findViewById(R.id.term_language_spinner)).getSelectedItemPosition());
            assertEquals(photo, ReflectionHelpers.getField(back, "cameraImageUri"));
        }
    }

    @Test
    public void removingAWordAsksFirst() {
        int id = lessonWithWords("Fruit", "ആപ്പിൾ", "আপেল", "മാങ്ങ", "আম");
        UpdateLessonActivity activity = edit(id);
        // Delete only asks at first, so the word stays stored until the positive button is
        // pressed.
        activity.definitionViews.get(0).deleteIcon.performClick();
        assertEquals(2, db.countWordsInLesson(id));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming and idling, both the stored count and the row views drop to one.
        assertEquals(1, db.countWordsInLesson(id));
        assertEquals(1, activity.definitionViews.size());
    }

    @Test
    public void aWordMovesToAnotherLesson() {
        int id = lessonWithWords("Fruit", "ആപ്പിൾ", "আপেল", "മാങ്ങ", "আম");
        int other = lessonWithWords("Other", "നായ", "কুকুর");
        UpdateLessonActivity activity = edit(id);
        DefinitionItemView row = activity.definitionViews.get(0);
        String term = row.word.inputText;
        row.moveIcon.performClick();
        ListView lessons = activity.lessonListView;
        // lessonList order is not assumed, so with the two lessons the index of "Other" is 0 or 1.
        int position = ((Lesson) activity.lessonList.get(0)).lessonId == other ? 0 : 1;
        lessons.performItemClick(null, position, 0);
        assertEquals(1, db.countWordsInLesson(id));
        assertEquals(2, db.countWordsInLesson(other));
        // The moved term must now be one of the other lesson's words.
        assertTrue(db.listWordsInLesson(other).stream().anyMatch(w -> w.inputText.equals(term)));
    }

    @Test
    public void deletingTheLessonRemovesItAndItsWords() {
        int id = lessonWithWords("Fruit", "ആപ്പിൾ", "আপেল");
        UpdateLessonActivity activity = edit(id);
        // The delete action asks first; after confirming, the lesson is gone and no words remain
        // under its id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getLessonById(id));
        assertEquals(0, db.countWordsInLesson(id));
    }
}
