/*
 * Tests the history and favourites screens against a database filled before each test with twenty
 * type 1 rows and one type 2 row, the row the favourites screen lists. Lists are laid out at a
 * fixed 720 by 1280 size so the RecyclerView creates row holders that the tests click. The main
 * looper is idled wherever a dialog, a snackbar or a delayed page load must finish. The tests
 * cover paging, search, sorting, opening a row in the main screen, speech, swipe delete with undo,
 * the trash icons, moving an item into a lesson and going back.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.db.TranslatorDatabase;
import app.swipe.SwipeCallback;
import dialogs.LessonPickerDialog;
import translator.util.SpeechManager;

@RunWith(RobolectricTestRunner.class)
public class HistoryFavoritesTest {
    TranslatorDatabase db;

    @Before
    public void rows() {
        db = new TranslatorDatabase(RuntimeEnvironment.getApplication());
        // Terms run from "wordb" for i = 1 to "wordu" for i = 20, since 'a' + i is cast to a char.
        // Times are 1000 ms apart, so "wordu" is the newest row and "wordb" the oldest.
        for (int i = 1; i <= 20; i++) db.insertHistory(1, 1_700_000_000_000L + i * 1000L, "word" + (char) ('a' + i), "শব্দ" + i, "", "ml", "bn");
        // The single type 2 row, later than every type 1 row.
        db.insertHistory(2, 1_700_000_100_000L, "നന്ദി", "ধন্যবাদ", "", "ml", "bn");
    }

    HistoryActivity history() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        layOut(activity.recyclerView);
        return activity;
    }

    static void layOut(RecyclerView list) {
        // With no item animator, inserts and removals show at once instead of waiting on
        // animations the test never runs.
        list.setItemAnimator(null);
        // Exact 720 by 1280 specs give the list a real size, which it needs before it creates any
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Returns null when that position has no bound holder, for example when it was off screen
        // at the last layout.
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void openingShowsTheFirstPageAndTheCounterOfItsOwnType() {
        HistoryActivity activity = history();
        // The first page holds 15 rows while the counter shows all 20 of type 1.
        assertEquals(15, activity.items.size());
        assertEquals("20", activity.counterView.getText().toString());
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(1, favorites.favorites.size());
        assertEquals("നന്ദി", favorites.favorites.get(0).inputText);
    }

    @Test
    public void scrollingToTheEndShowsTheLoadingRowThenAppendsFullRows() {
        HistoryActivity activity = history();
        // The total is set so the screen knows more rows remain beyond the first 15.
        activity.itemCount = db.countHistoryOfType1("", "created_date", "DESC");
        // Scrolling to the last loaded row and then far past it, with a layout after each step,
        // reaches the end of the list and starts loading the next page.
        activity.recyclerView.scrollToPosition(14);
        layOut(activity.recyclerView);
        activity.recyclerView.scrollBy(0, 10000);
        layOut(activity.recyclerView);
        // While the page loads, the list ends with a null entry that stands for the loading row.
        assertNull(activity.items.get(activity.items.size() - 1));
        // After three seconds the page has arrived: 20 rows, the last one a full row with a stored
        // id and its language.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(20, activity.items.size());
        assertTrue(activity.items.get(19).id > 0);
        assertEquals("bn", activity.items.get(19).toLanguage);
    }

    @Test
    public void searchFiltersAndCountsAndCloseReloads() {
        HistoryActivity activity = history();
        // Only one term contains "wordb", and the counter follows the filtered total.
        activity.searchView.setQuery("wordb", false);
        assertEquals(1, activity.items.size());
        assertEquals("1", activity.counterView.getText().toString());
        // Clearing the query and closing the search view reloads the unfiltered first page of 15.
        activity.searchView.setQuery("", false);
        activity.searchView.setIconified(true);
        assertEquals(15, activity.items.size());
    }

    @Test
    public void sortingByNameOrDateKeepsTheSearch() {
        HistoryActivity activity = history();
        Spinner sort = activity.mSpinner;
        // Position 2 puts "wordb" first and position 3 puts "wordu" first, consistent with term
        // order each way. Position 1 also puts "wordb", the oldest row, first.
        sort.setSelection(2);
        assertEquals("wordb", activity.items.get(0).inputText);
        sort.setSelection(3);
        assertEquals("wordu", activity.items.get(0).inputText);
        sort.setSelection(1);
        assertEquals("wordb", activity.items.get(0).inputText);
        // A sort change made after a search still shows only the one matching row.
        activity.searchView.setQuery("wordc", false);
        sort.setSelection(0);
        assertEquals(1, activity.items.size());
    }

    @Test
    public void tappingARowOpensTheMainScreenWithBothLanguagesAndTexts() {
        HistoryActivity activity = history();
        // Row 0 is the newest, "wordu", with the translation "শব্দ20".
        row(activity.recyclerView, 0).itemView.findViewById(R.id.history_item).performClick();
        // The started intent is read from the application's shadow, not the activity's.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("wordu", main.getStringExtra("INPUT_TEXT"));
        assertEquals("শব্দ20", main.getStringExtra("TRANSLATE_TEXT"));
        assertEquals("ml", main.getStringExtra("FROM_LANGUAGE"));
        assertEquals("bn", main.getStringExtra("TO_LANGUAGE"));
    }

    @Test
    public void theSpeakerSpeaksOrSaysWhyNot() {
        // Building MainActivity first and idling is what lets SpeechManager.getFirstTts return an
        // engine below.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryActivity activity = history();
        View speaker = row(activity.recyclerView, 0).itemView.findViewById(R.id.listview_speak);
        speaker.performClick();
        // With no Malayalam voice available, the speaker only shows the not-supported toast.
        assertEquals(activity.getString(R.string.language_not_supported), ShadowToast.getTextOfLatestToast());

        ShadowTextToSpeech tts = shadowOf(SpeechManager.getFirstTts());
        // Once Malayalam is available, a silent ringer still blocks speech with the volume toast,
        // and only the normal ringer lets the term be spoken.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ml"));
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        speaker.performClick();
        assertEquals(activity.getString(R.string.volume_is_off), ShadowToast.getTextOfLatestToast());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        speaker.performClick();
        assertEquals("wordu", tts.getLastSpokenText());
    }

    @Test
    public void swipingDeletesWithUndoAndATimedOutSnackbarDeletesTheImage() throws Exception {
        HistoryActivity activity = history();
        File image = new File(activity.getFilesDir(), "picture");
        assertTrue(image.createNewFile());
        // The image name is set only on the in-memory item, and the file itself sits in the files
        // directory.
        activity.items.get(0).imageUri = "picture";
        // SwipeCallback is driven directly, calling onSwiped as ItemTouchHelper would after a
        // finished swipe.
        SwipeCallback swipe = new SwipeCallback(activity);
        // A left swipe removes the row from the database at once, so the counter and the stored
        // count both drop to 19 before any undo.
        swipe.onSwiped(row(activity.recyclerView, 0), ItemTouchHelper.LEFT);
        assertEquals("19", activity.counterView.getText().toString());
        assertEquals(19, db.countHistoryOfType1("", "created_date", "DESC"));
        // Idling lets the snackbar show so its action view can be found.
        shadowOf(Looper.getMainLooper()).idle();
        View undo = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        // Undo puts the row back at position 0 with the counts back at 20 and keeps the image
        // file.
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20", activity.counterView.getText().toString());
        assertEquals(20, db.countHistoryOfType1("", "created_date", "DESC"));
        assertEquals("wordu", activity.items.get(0).inputText);
        assertTrue(image.exists());

        // Scrolling back and laying out again gives row 0 a holder again.
        activity.recyclerView.scrollToPosition(0);
        layOut(activity.recyclerView);
        swipe.onSwiped(row(activity.recyclerView, 0), ItemTouchHelper.RIGHT);
        // This swipe is not undone; ten seconds let the snackbar time out, after which the row's
        // image file must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertFalse(image.exists());
    }

    @Test
    public void aRowsTrashIconDeletesTheRow() {
        HistoryActivity activity = history();
        // The trash icon deletes without a dialog: the page drops from 15 to 14 and the stored
        // count and counter to 19.
        row(activity.recyclerView, 0).itemView.findViewById(R.id.delete_icon).performClick();
        assertEquals(14, activity.items.size());
        assertEquals(19, db.countHistoryOfType1("", "created_date", "DESC"));
        assertEquals("19", activity.counterView.getText().toString());
    }

    @Test
    public void aFavouritesTrashIconLeavesTheFavouritesCount() {
        // A second favourite makes two, so after one is deleted the counter must read 1.
        db.insertHistory(2, 1_700_000_200_000L, "വെള്ളം", "জল", "", "ml", "bn");
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        layOut(activity.recyclerView);
        row(activity.recyclerView, 0).itemView.findViewById(R.id.delete_icon).performClick();
        assertEquals("1", activity.counterView.getText().toString());
    }

    @Test
    public void theFolderIconMovesTheItemIntoThePickedLesson() {
        int lessonId = db.insertLesson("Greetings").getId();
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        layOut(activity.recyclerView);
        row(activity.recyclerView, 0).itemView.findViewById(R.id.listview_move_to_folder).performClick();
        LessonPickerDialog picker = (LessonPickerDialog) ShadowDialog.getLatestDialog();
        // a row rebound to a lesson with no icon shows the placeholder, not the earlier picture
        layOut(picker.list);
        ImageView icon = row(picker.list, 0).itemView.findViewById(R.id.image);
        // getCreatedFromResId reports which resource the icon's drawable was loaded from, so the
        // check tells the placeholder apart from the drawable set here.
        icon.setImageResource(R.drawable.history);
        // Lower-case "gre" still matches "Greetings", so the filter ignores case.
        picker.filter("gre");
        layOut(picker.list);
        assertEquals(R.drawable.icn_imageunavailable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(1, picker.adapter.getItemCount());
        layOut(picker.list);
        // Picking the lesson moves the favourite: it leaves the favourites list and the type 2
        // rows and becomes a word of that lesson.
        row(picker.list, 0).itemView.performClick();
        assertEquals(0, activity.favorites.size());
        assertEquals("0", activity.counterView.getText().toString());
        assertEquals("നന്ദി", db.listWordsInLesson(lessonId).get(0).inputText);
        assertEquals(0, db.countHistoryOfType2("", "created_date", "DESC"));
    }

    @Test
    public void withNoLessonTheFolderIconOffersTheLessonsScreen() {
        // Both screens are built while no lesson exists, so the move icon opens an alert instead
        // of the picker.
        HistoryActivity activity = history();
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        layOut(favorites.recyclerView);
        row(activity.recyclerView, 0).itemView.findViewById(R.id.listview_move_to_folder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button carries the cancel text, and the negative one opens
        // YourLessonsActivity.
        assertEquals(activity.getString(R.string.cancel_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(YourLessonsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a lesson made there is offered when the user comes back
        db.insertLesson("Greetings");
        // Without rebuilding either screen, the next move tap on either list finds the new lesson
        // and shows the picker, so lessons are read on each tap.
        row(activity.recyclerView, 0).itemView.findViewById(R.id.listview_move_to_folder).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LessonPickerDialog);
        ShadowDialog.getLatestDialog().dismiss();
        row(favorites.recyclerView, 0).itemView.findViewById(R.id.listview_move_to_folder).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LessonPickerDialog);
    }

    @Test
    public void theTopTrashAsksThenClearsTheTypeWithItsImages() throws Exception {
        HistoryActivity activity = history();
        File image = new File(activity.getFilesDir(), "old");
        assertTrue(image.createNewFile());
        // "wordb" is the oldest row and so outside the 15 loaded rows. Deleting its file shows
        // that images are found from the stored rows, not only from the loaded page.
        db.getWritableDatabase().execSQL("UPDATE history SET image_uri = 'old' WHERE input_text = 'wordb'");
        activity.imageDelete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is removed until the dialog is confirmed.
        assertEquals(20, db.countHistoryOfType1("", "created_date", "DESC"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming clears every type 1 row, leaves the favourite and deletes the file.
        assertEquals(0, activity.items.size());
        assertEquals(0, db.countHistoryOfType1("", "created_date", "DESC"));
        assertEquals(1, db.countHistoryOfType2("", "created_date", "DESC"));
        assertFalse(image.exists());
    }

    @Test
    public void backReturnsToTheMainScreen() {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // Back starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        activity.backButton.performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
