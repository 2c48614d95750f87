/*
 * Tests package import and the image chooser against an HTTP server on the local machine, reached
 * by fixed URLs. Each test builds a screen, acts on it, and then polls with Wait.until, because
 * listing, downloading and importing run off the main thread. Results are checked in the views, in
 * the toasts, and in TranslatorDatabase and the files directory.
 */
package com.ixlatra.malayalambengalitranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.db.PackageInfo;
import app.db.TranslatorDatabase;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;

/** Runs against the stand-in server that .ci/run starts. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

    @Test
    public void downloadingAPackageMergesItsLessonsWordsAndImages() throws Exception {
        YourPackagesActivity activity = Robolectric.buildActivity(YourPackagesActivity.class).setup().get();
        // The package list loads asynchronously, and the server offers two packages.
        Wait.until(() -> activity.packages.size() == 2, 8);
        activity.downloadButton.performClick();
        TranslatorDatabase db = new TranslatorDatabase(activity);
        // The condition is evaluated again on each poll: the lesson must exist with four words,
        // every word must have an image, and the lesson must have an icon.
        Wait.until(() -> db.getLessonByName("Colours") != null && db.countWordsInLesson(db.getLessonByName("Colours").lessonId) == 4
                && db.listWordsInLesson(db.getLessonByName("Colours").lessonId).stream().allMatch(w -> w.imageUri != null)
                && db.getLessonByName("Colours").iconUri != null, 8);
        Lesson colours = db.getLessonByName("Colours");
        // Icon and image URIs are stored relative to getFilesDir(), and each must name a file that
        // exists.
        assertTrue(new File(activity.getFilesDir(), colours.iconUri).exists());
        for (Word word : db.listWordsInLesson(colours.lessonId)) assertTrue(new File(activity.getFilesDir(), word.imageUri).exists());
        Wait.until(() -> String.format(activity.getString(R.string.finish_download_lesson), "Colours").equals(ShadowToast.getTextOfLatestToast()), 8);
    }

    @Test
    public void aPackageThatCantBeReadLeavesTheDownloadButtonReady() throws Exception {
        YourPackagesActivity activity = Robolectric.buildActivity(YourPackagesActivity.class).setup().get();
        Wait.until(() -> activity.packages.size() == 2, 8);
        ((PackageInfo) activity.packages.get(0)).packageJson = "http://127.0.0.1:8765/missing.json";
        activity.downloadButton.performClick();
        // The button is disabled as soon as the install starts. The wait then requires it to be
        // enabled again with the progress bar gone.
        assertFalse(activity.downloadButton.isEnabled());
        Wait.until(() -> activity.downloadButton.isEnabled() && activity.installProgressBar.getVisibility() == View.GONE, 8);
        // an image that can't be fetched on an import thread is reported, not a crash
        assertNull(Executors.newSingleThreadExecutor().submit(() -> YourPackagesActivity.downloadFile(activity, "http://127.0.0.1:8765/images/missing.png")).get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.low_storage_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChooserShowsTheMatchingImagesAndReturnsTheTappedOne() throws Exception {
        Intent query = new Intent().putExtra("INPUT_TEXT", "apple").putExtra("FROM_LANGUAGE", "en");
        GoogleImageChooserActivity activity = Robolectric.buildActivity(GoogleImageChooserActivity.class, query).setup().get();
        // a tap before the picture loads chooses nothing
        activity.imageViews[0].performClick();
        // The tap before the image has loaded must not finish the screen.
        assertFalse(activity.isFinishing());
        // "apple" matches one image, and the wait lasts until it is drawn in the first view.
        Wait.until(() -> activity.imageUrls != null && activity.imageUrls.size() == 1 && activity.imageViews[0].getDrawable() != null, 8);
        activity.imageViews[0].performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://127.0.0.1:8765/images/apple.png", shadowOf(activity).getResultIntent().getStringExtra("IMAGE_URL"));
    }

    @Test
    public void aQueryThatMatchesNothingShowsTheNoInternetPanelWhichRetries() throws Exception {
        Intent query = new Intent().putExtra("INPUT_TEXT", "zzzz").putExtra("FROM_LANGUAGE", "en");
        GoogleImageChooserActivity activity = Robolectric.buildActivity(GoogleImageChooserActivity.class, query).setup().get();
        Wait.until(() -> activity.noInternetLayout.getVisibility() == View.VISIBLE, 8);
        // The search text is changed before the panel is tapped, so the retry searches "banana"
        // and finds one image.
        activity.inputText = "banana";
        activity.noInternetLayout.performClick();
        Wait.until(() -> activity.imageUrls != null && activity.imageUrls.size() == 1, 8);
        assertEquals(View.GONE, activity.noInternetLayout.getVisibility());
    }
}
