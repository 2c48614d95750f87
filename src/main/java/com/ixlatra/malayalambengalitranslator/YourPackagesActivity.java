/*
 * Lists lesson packages published at a remote URL and imports the one the user picks into the
 * local TranslatorDatabase. PackageListTask reads the list on a background thread, parses it on
 * the UI thread into the shared packages list, then runs PackagesLoadedRunnable. The download
 * button starts PackageImportTask with the current page's packageJson URL and locks the pager.
 * That task merges lessons and words into the database and starts one thread per lesson icon and
 * per new word, each owning a wordImported slot. onDestroy cancels both tasks.
 */
package com.ixlatra.malayalambengalitranslator;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.CompositePageTransformer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.db.PackageInfo;
import app.db.TranslatorDatabase;

import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YourPackagesActivity extends TTMABaseActivity {

    public TranslatorDatabase wordDatabase;

    /**
     * Both tasks are kept only so onDestroy can cancel them.
     */
    public PackageListTask packageListTask;
    public PackageImportTask packageTask;

    public ViewPager2 packagesPager;
    public LinearLayout downloadButton;
    public ProgressBar installProgressBar;

    /**
     * Raw list of PackageInfo, filled only by PackageListTask; the click handler indexes it by the
     * pager's current page.
     */
    public ArrayList packages = new ArrayList();

    /**
     * One flag per slot of the last import: each lesson takes a slot followed by one per word, so
     * lessons with 2 and 1 words give five slots, L0 w w L1 w. False marks a slot whose image
     * thread was started, true a word that already existed.
     */
    public boolean[] wordImported;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_packages);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.your_packages));

        wordDatabase = new TranslatorDatabase(this);

        packagesPager = findViewById(R.id.packagesViewPager);

        downloadButton = findViewById(R.id.ll_download_package);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range check makes a click with no packages loaded, or an out-of-range page,
                // do nothing.
                if (packagesPager.getCurrentItem() >= 0 && packagesPager.getCurrentItem() < packages.size()) {

                    PackageInfo selected = (PackageInfo) packages.get(packagesPager.getCurrentItem());

                    packageTask = new PackageImportTask(YourPackagesActivity.this);
                    packageTask.execute(selected.packageJson);

                    // Locks every way of starting another import so two cannot overlap while this
                    // one runs.
                    downloadButton.setEnabled(false);
                    packagesPager.setEnabled(false);
                    packagesPager.setUserInputEnabled(false);
                    installProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        installProgressBar = findViewById(R.id.pb_installing);

        // No clipping plus 3 off-screen pages keeps the neighbouring pages laid out and drawn
        // beside the current page.
        packagesPager.setClipToPadding(false);
        packagesPager.setClipChildren(false);
        packagesPager.setOffscreenPageLimit(3);
        // Child 0 of a ViewPager2 is its internal RecyclerView; this removes its edge glow.
        packagesPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both transformers go into one composite transformer, which becomes the pager's only
        // transformer.
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new ScalePageTransformer());
        packagesPager.setPageTransformer(compositePageTransformer);

        // The list is fetched only when the remote_package_url resource holds text; otherwise
        // packages stays empty.
        String packageUrl = getString(R.string.remote_package_url);
        if (!"".equals(packageUrl)) {
            packageListTask = new PackageListTask(this);
            packageListTask.execute(packageUrl);
        }
    }

    /**
     * Streams url into a new file in the app's files directory and returns only the file name,
     * which must be joined with getFilesDir() to open it. Any failure, a bad URL or network error
     * as much as a full disk, shows the low-storage toast and returns null.
     */
    public static String downloadFile(YourPackagesActivity yourPackagesActivity, String url) {
        try {
            URL imageHttpUrl = new URL(url);
            URLConnection imageConn = imageHttpUrl.openConnection();
            InputStream i = imageConn.getInputStream();
            BufferedInputStream in = new BufferedInputStream(i);
            String outFile = UUID.randomUUID().toString();
            File outputfile = new File(yourPackagesActivity.getFilesDir() + "/" + outFile);
            while (outputfile.exists()) {
                outFile = UUID.randomUUID().toString();
                outputfile = new File(yourPackagesActivity.getFilesDir() + "/" + outFile);
            }

            try (FileOutputStream out = new FileOutputStream(outputfile)) {
                // Copies in 16 KiB chunks; read may return fewer bytes than the buffer holds, so
                // only n are written, and -1 marks end of stream.
                byte[] buf = new byte[16384];
                int n;
                while (-1 != (n = in.read(buf, 0, buf.length))) {
                    out.write(buf, 0, n);
                }
            }
            in.close();
            return outFile;

        } catch (Exception e) {
            // Called on the import's own threads, so the toast goes through the UI thread.
            yourPackagesActivity.runOnUiThread(() -> Toast.makeText(yourPackagesActivity, yourPackagesActivity.getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show());
        }

        return null;
    }

    @Override
    public final void onDestroy() {
        // cancel(true) also interrupts a running download; a cancelled task's onPostExecute is not
        // run, and its isCancelled checks add a second guard.
        if (packageListTask != null) {
            packageListTask.cancel(true);
        }
        if (packageTask != null) {
            packageTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the package list text in the background, then on the UI thread turns it into the
     * activity's PackageInfo entries.
     */
    public final class PackageListTask extends AsyncTask<String, Void, Void> {
        public InputStream inputStream = null;
        public WeakReference<YourPackagesActivity> activityRef;

        public PackageListTask(YourPackagesActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public final void onPreExecute() {
            Activity activity = activityRef.get();
            if (activity == null || isCancelled() || activity.isDestroyed()) {
                return;
            }
        }

        @Override
        public final Void doInBackground(String... params) {
            Activity activity = activityRef.get();
            if (activity == null || isCancelled() || activity.isDestroyed()) {
                return null;
            }

            String result = "";
            try {
                String url = params[0];
                URL imageHttpUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageHttpUrl.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                inputStream = conn.getInputStream();
            } catch (Exception ignored) {
            }
            // If connecting failed, inputStream is still null, so this block throws at once, the
            // exception is swallowed and the result field stays empty, which onPostExecute then
            // fails to parse.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                inputStream.close();
                result = sb.toString();

                // doInBackground returns Void, so the text reaches onPostExecute through this
                // field.
                this.result = result;

            } catch (Exception ignored) {
            }

            return null;
        }

        public String result = "";

        @Override
        public final void onPostExecute(Void aVoid) {
            YourPackagesActivity activity = activityRef.get();
            if (activity == null || isCancelled() || activity.isDestroyed()) {
                return;
            }

            // packages is cleared only after the text parses as a JSON array, so a failed download
            // keeps the old list; a missing key in an element stops the loop midway, leaving the
            // list partly filled and the runnable not run.
            JSONArray packageList;
            try {
                packageList = new JSONArray(result);

                activity.packages.clear();

                for (int i = 0; i < packageList.length(); i++) {
                    JSONObject packageInfo = packageList.getJSONObject(i);
                    PackageInfo info = new PackageInfo();
                    info.packageName = packageInfo.getString("packageName");
                    info.packageWordCount = packageInfo.getInt("packageWordCount");
                    info.packageRate = packageInfo.getInt("packageRate");
                    info.imageUrl = packageInfo.getString("imageUrl");
                    info.packageJson = packageInfo.getString("packageJson");

                    activity.packages.add(info);
                }

                // Already on the UI thread here, so runOnUiThread runs the runnable at once, after
                // the list is complete.
                runOnUiThread(new PackagesLoadedRunnable(activity));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Downloads one package's JSON in the background and, on the UI thread, merges its lessons and
     * words into wordDatabase while image fetching goes to separate threads.
     */
    public final class PackageImportTask extends AsyncTask<String, Void, Void> {
        public InputStream inputStream = null;
        public WeakReference<YourPackagesActivity> activityRef;
        public final YourPackagesActivity outer = YourPackagesActivity.this;

        public PackageImportTask(YourPackagesActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public final void onPreExecute() {
            Activity activity = activityRef.get();
            if (activity == null || isCancelled() || activity.isDestroyed()) {
                return;
            }
        }

        @Override
        public final Void doInBackground(String... params) {
            String url = params[0];
            Activity activity = activityRef.get();
            if (activity == null || isCancelled() || activity.isDestroyed()) {
                return null;
            }

            String result = "";
            // Same fetch as PackageListTask: on any failure the result field stays empty and
            // nothing is imported.
            try {
                URL imageHttpUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageHttpUrl.openConnection();
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                inputStream = conn.getInputStream();
            } catch (Exception ignored) {
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                inputStream.close();
                result = sb.toString();

                this.result = result;

            } catch (Exception ignored) {
            }

            return null;
        }

        public String result = "";

        @Override
        public final void onPostExecute(Void aVoid) {
            YourPackagesActivity activity = activityRef.get();
            if (activity == null || isCancelled() || activity.isDestroyed()) {
                return;
            }

            JSONArray lessonList;
            try {
                // Expected: an array of lessons, each with lessonName, lessonIcon and a words
                // array of objects holding term, definition, fromLanguage, toLanguage, icon and
                // pronunciation.
                lessonList = new JSONArray(result);

                int wordTotal = lessonList.length(); // one entry per lesson icon, then one per word

                // First pass sizes wordImported: lessons with 3 and 1 words give 2 + 3 + 1 = 6
                // slots.
                for (int i = 0; i < lessonList.length(); i++) {
                    JSONObject loopLesson = lessonList.getJSONObject(i);
                    JSONArray lessonWords = loopLesson.getJSONArray("words");

                    wordTotal += lessonWords.length();
                }

                wordImported = new boolean[wordTotal];

                int index = 0;

                // Database work in this loop runs on the UI thread; a JSONException anywhere ends
                // the import, keeping what was saved before it.
                for (int i = 0; i < lessonList.length(); i++) {
                    JSONObject loopLesson = lessonList.getJSONObject(i);
                    JSONArray lessonWords = loopLesson.getJSONArray("words");
                    String lessonName = loopLesson.getString("lessonName");
                    String lessonIcon = loopLesson.getString("lessonIcon");

                    Lesson newLesson;
                    // A lesson with the same name is reused, so a repeated import adds to it
                    // instead of creating a duplicate.
                    Lesson existingLesson = wordDatabase.getLessonByName(lessonName);
                    if (existingLesson != null) {
                        newLesson = existingLesson;
                    } else {
                        newLesson = wordDatabase.insertLesson(lessonName);
                    }

                    // index is bumped first so index - 1 is the lesson's slot and its words take
                    // index to index + n - 1: with 3 and 1 words, the first lesson uses slot 0 and
                    // slots 1 to 3, the second slot 4 and slot 5.
                    index++;

                    wordImported[index - 1] = false;
                    // A plain thread per lesson icon, given the task, icon URL, lesson id and
                    // slot; cancelling the task does not stop it.
                    new Thread(new PackageIntCompleteRunnable(this, lessonIcon, newLesson.lessonId, index - 1)).start();

                    for (int j = 0; j < lessonWords.length(); j++) {
                        JSONObject loopWord = lessonWords.getJSONObject(j);
                        String term = loopWord.getString("term");
                        String definition = loopWord.getString("definition");
                        String fromLang = loopWord.getString("fromLanguage");
                        String toLang = loopWord.getString("toLanguage");
                        String imageUrl = loopWord.getString("icon");
                        String pronunciation = loopWord.getString("pronunciation");

                        Word existingWord = wordDatabase.getWordByText(newLesson.lessonId, term);
                        // A wordId of 0 is treated as no such term in this lesson, so only new
                        // terms are saved and get an image thread.
                        if (existingWord.id == 0) {
                            // insert word
                            long wordId = wordDatabase.saveWord(newLesson.lessonId, 0, term, definition, fromLang, toLang, new Date().getTime(), pronunciation, null);

                            wordImported[index + j] = false;
                            new Thread(new PackageLongCompleteRunnable(this, imageUrl, wordId, index + j)).start();
                        } else {
                            // Existing words are marked done at once, with no download and no
                            // change to the stored row.
                            wordImported[index + j] = true;
                        }
                    }

                    Toast.makeText(activity, String.format(activity.getString(R.string.finish_download_lesson), lessonName), Toast.LENGTH_SHORT).show();
                    // Skips this lesson's word slots so the next lesson's slot follows them.
                    index += lessonWords.length();
                }
            } catch (JSONException ex) {
                // Nothing to import: the download can be tried again.
                downloadButton.setEnabled(true);
                packagesPager.setEnabled(true);
                packagesPager.setUserInputEnabled(true);
                installProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
