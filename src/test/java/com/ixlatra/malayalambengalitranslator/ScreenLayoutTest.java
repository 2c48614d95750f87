/*
 * Checks the layout of several screens at 360x640 dp and xhdpi, which is 720x1280 px. layOut
 * measures and lays out an activity's decor view at exactly that size, so views get real
 * positions; OcrTest also uses it. onScreen then asserts that a view has a size and fits the
 * screen, and returns the view's window position so tests can compare views.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import com.ixlatra.malayalambengalitranslator.model.Word;

/** The screens as a 360 dp wide phone shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenLayoutTest {
    static void layOut(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 720x1280 px whatever its content asks for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
    }

    /** The view is shown whole inside the screen's width, and has a size. */
    static int[] onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view must have a positive width and height. Its left edge must be at or after 0, its
        // right edge at or before 720, and its bottom edge at or before 1280.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= 720 && at[1] + view.getHeight() <= 1280);
        return at;
    }

    @Test
    public void theHeaderKeepsItsTitleAndEveryControlOnScreen() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        layOut(activity);
        // Each of the four header controls must fit within the width.
        for (int id : new int[]{R.id.img_back, R.id.txt_history, R.id.sv_search, R.id.img_delete}) onScreen(activity.findViewById(id));
    }

    @Test
    public void withPackagesListedTheLessonsHeaderShowsTheirIconBesideTheSearch() throws Exception {
        YourLessonsActivity activity = LessonsTest.lessonsScreen().get();
        // The packages icon appears only after the package list has loaded, so the layout waits
        // for that.
        Wait.until(() -> activity.packagesIcon.getVisibility() == View.VISIBLE, 10);
        layOut(activity);
        // The search view's right edge must not pass the icon's left edge.
        assertTrue(onScreen(activity.searchView)[0] + activity.searchView.getWidth() <= onScreen(activity.packagesIcon)[0]);
        activity.packagesIcon.performClick();
        assertEquals(YourPackagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowsEveryLabelAndRow() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        layOut(activity);
        // The first child of the text size row must be on screen.
        onScreen(((android.view.ViewGroup) activity.findViewById(R.id.ll_textsize)).getChildAt(0));
        onScreen(activity.findViewById(R.id.tv_flashcard_interval));
        onScreen(activity.findViewById(R.id.ll_open_service));
    }

    @Test
    public void aFlippedMemoryCardShowsTheMeaningFacingTheReader() {
        MemoryCardActivity activity = Robolectric.buildActivity(MemoryCardActivity.class, new Intent().putExtra("LESSON_ID", LessonsTest.lesson("Two", 2))).setup().get();
        activity.findViewById(R.id.word).performClick();
        // Idling one second lets the flip animation finish. The back must then be opaque, with no
        // remaining rotation, and the front hidden.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(0f, activity.cardFront.getAlpha(), 0f);
        assertEquals(1f, activity.cardBack.getAlpha(), 0f);
        assertEquals(0f, activity.cardBack.getRotationY(), 0f);
    }

    @Test
    public void listeningStartsOnTheTermItSpeaks() {
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class, new Intent().putExtra("LESSON_ID", LessonsTest.lesson("Two", 2))).setup().get();
        // The term switch starts checked, and the shown word is the current word's input text.
        assertTrue(activity.termSwitch.isChecked());
        Word word = activity.currentWords.get(activity.currentIndex);
        assertEquals(word.inputText, activity.wordText.getText().toString());
    }
}
