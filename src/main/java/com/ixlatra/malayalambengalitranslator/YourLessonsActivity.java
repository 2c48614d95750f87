/*
 * Shows the user's saved lessons in a RecyclerView, paging more rows in from the database as the
 * user scrolls and reloading the first page whenever the search text changes, is submitted or is
 * closed. The list is a two-column grid in landscape and a single column otherwise, and the scroll
 * listener checks the same orientation to pick which layout manager to ask for the last visible
 * row. A task on the shared executor fetches the remote package list. It reveals the packages icon
 * only when the response parses to a non-empty JSON array. The adapter gets this activity as its
 * selection listener, and selection mode swaps the add button for a bottom bar whose delete button
 * removes the chosen lessons' rows and files. onDestroy sets the destroyed flag before closing
 * dialogs and the database and stopping the executor, so later refresh calls become no-ops.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixlatra.malayalambengalitranslator.model.Lesson;
import com.ixlatra.malayalambengalitranslator.model.Word;

import app.lessons.LessonRecyclerAdapter;
import app.callbacks.YourLessonsPageLoader;
import app.callbacks.LocalPackageLoader;
import app.callbacks.SettingsStore;
import app.callbacks.YourLessonsAdapter;
import app.db.TranslatorDatabase;
import app.lessons2.LessonLoadTask;
import app.selection.SelectionListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class YourLessonsActivity extends TTMABaseActivity implements SelectionListener {

    /**
     * Read from the DIRECTION extra, defaulting to 0. With 0 the back icon acts like the system
     * back; any other value opens MainActivity instead.
     */
    public int direction;
    public TranslatorDatabase dbHelper;
    /**
     * Number of lessons matching the current search, set by the search callbacks. The scroll
     * listener asks for another page only while lessons.size() is below it.
     */
    public int totalCount;
    public RecyclerView lessonList;
    public LessonRecyclerAdapter lessonAdapter;
    /**
     * Backing list shared with the adapter. A null entry is the placeholder row that loadNextPage
     * appends for a page still being loaded.
     */
    public ArrayList<Lesson> lessons = new ArrayList<>();
    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;
    /**
     * While true, scroll events request no further pages. The scroll listener sets it right after
     * asking for a page, so repeated scroll callbacks don't queue duplicate loads.
     */
    public boolean loadingMore = false;
    /**
     * The search callbacks reset it to 1 after loading the first rows. The scroll listener
     * pre-increments it, so the first extra load asks for page 2.
     */
    public int currentPage = 0;
    /**
     * Four threads are shared by the remote package check and the sample-data install. shutdownNow
     * in onDestroy interrupts whatever is still running.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(4);
    public SettingsStore settings;
    /**
     * Volatile, so the write made in onDestroy is visible to any thread that later calls
     * refreshLessons.
     */
    public volatile boolean destroyed = false;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    public AlertDialog installDialog;

    public FloatingActionButton fabAddLesson;
    public ProgressBar progressBar;
    public CustomBackIcon backIcon;
    public CustomSearchView searchView;
    public ImageView packagesIcon;
    public LinearLayout deleteButton;
    public LinearLayout cancelBar;
    public Dialog deleteDialog;
    public LinearLayout bottomBar;

    /**
     * Finds the views, wires every listener, and starts the background package check; onStart and
     * onResume then fill the list.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_lessons);

        Intent passedIntent = getIntent();
        direction = passedIntent.getIntExtra("DIRECTION", 0);
        settings = new SettingsStore(this);
        lessonList = findViewById(R.id.lesson_list);
        fabAddLesson = findViewById(R.id.fab_add_lesson);
        progressBar = findViewById(R.id.pb_installing);
        backIcon = findViewById(R.id.img_back);
        searchView = findViewById(R.id.sv_search);
        packagesIcon = findViewById(R.id.img_packages);
        deleteButton = findViewById(R.id.ll_delete);
        RelativeLayout rl_lessons = findViewById(R.id.rl_your_lessons);
        cancelBar = findViewById(R.id.ll_cancel);
        deleteDialog = new Dialog(this);
        bottomBar = findViewById(R.id.ll_bottom_bar);

        dbHelper = new TranslatorDatabase(this);

        fabAddLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(YourLessonsActivity.this, AddLessonActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // The list and add button start hidden behind the progress bar; onStart reveals them
        // itself only on the path that shows the install dialog.
        lessonList.setVisibility(View.GONE);
        fabAddLesson.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The packages icon starts hidden, so the search view is pinned to the parent's end; the
        // background check swaps this rule back when packages exist.
        RelativeLayout.LayoutParams svLayout = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
        svLayout.removeRule(RelativeLayout.START_OF);
        svLayout.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);

        packagesIcon.setVisibility(View.GONE);

        lessonAdapter = new LessonRecyclerAdapter(this, lessons);
        linearLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager = new GridLayoutManager(this, 2);
        // see if device is in landscape or not and tell recyclerview how to layout itself
        boolean landscape = false;
        // Any exception while reading the orientation leaves landscape false, which picks the
        // single-column manager.
        try {
            landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch(Exception ignored) {}
        if(landscape)
            lessonList.setLayoutManager(gridLayoutManager);
        else
            lessonList.setLayoutManager(linearLayoutManager);

        // The listener is set before the adapter is attached, so selection callbacks reach this
        // activity from the first bind.
        lessonAdapter.selectionListener = this;
        lessonList.setAdapter(lessonAdapter);
        // registers itself on the lesson list
        new YourLessonsAdapter(this, this, lessonList);

        // sanity check
        if(getString(R.string.remote_package_url).equals("")) {
            // no package URL configured, don't show the icon
            packagesIcon.setVisibility(View.GONE);
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Direction 0 means back should return to whatever screen opened this one;
                // otherwise MainActivity is started with CLEAR_TOP.
                if(direction == 0) {
                    YourLessonsActivity.this.onBackPressed();
                } else {
                    Intent intent = new Intent(YourLessonsActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        packagesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(YourLessonsActivity.this, YourPackagesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                lessons.clear();
                lessons.addAll(dbHelper.searchLessons(0, 15, query));
                totalCount = dbHelper.countLessonsByName(query);
                lessonAdapter.notifyDataSetChanged();
                currentPage = 1;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                lessons.clear();
                lessons.addAll(dbHelper.searchLessons(0, 15, newText));
                totalCount = dbHelper.countLessonsByName(newText);
                lessonAdapter.notifyDataSetChanged();
                lessonList.scrollToPosition(0);
                currentPage = 1;
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                lessons.clear();
                lessons.addAll(dbHelper.searchLessons(0, 15, ""));
                totalCount = dbHelper.countLessonsByName("");
                lessonAdapter.notifyDataSetChanged();
                currentPage = 1;
                return false;
            }
        });

        lessonList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                          @Override
                          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                              // The orientation is re-read on every scroll event because only the
                              // layout manager currently attached reports meaningful positions.
                              if (!loadingMore) {
                                  boolean landscape = false;
                                  try {
                                      landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                                  } catch(Exception ignored) {}
                                  if(landscape) {
                                      // Example: with 15 rows and totalCount 40, the request fires
                                      // once row index 14 is fully visible. It calls loadNextPage
                                      // for page 2, which appends a placeholder and makes the size
                                      // 16.
                                      if (gridLayoutManager != null && gridLayoutManager.findLastCompletelyVisibleItemPosition() == lessons.size() - 1) {
                                          if(lessons.size() < totalCount) {
                                              loadNextPage(YourLessonsActivity.this, ++currentPage);
                                              loadingMore = true;
                                          }
                                      }
                                  } else {
                                      // Same end-of-list rule for the single-column layout; when
                                      // every match is already loaded (size equals totalCount),
                                      // nothing is requested.
                                      if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == lessons.size() - 1) {
                                          if(lessons.size() < totalCount) {
                                              loadNextPage(YourLessonsActivity.this, ++currentPage);
                                              loadingMore = true;
                                          }
                                      }
                                  }
                              }
                          }

                          @Override
                          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                              // ignored
                          }
                      });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    // build alert dialog
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(YourLessonsActivity.this);

                    // set message
                    dialogBuilder.setMessage(getResources().getString(R.string.remove_selected_lessons));

                    // add positive button
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Lesson ids and word image paths are gathered first, because
                            // listWordsInLesson reads the word rows that the DELETE statements
                            // below remove.
                            ArrayList<Lesson> selected = lessonAdapter.getSelectedLessons();
                            Integer[] selectedIds = new Integer[selected.size()];
                            ArrayList<String> filesToDelete = new ArrayList<>();
                            for (int i = 0; i < selected.size(); i++) {
                                selectedIds[i] = selected.get(i).lessonId;
                                ArrayList<Word> words = dbHelper.listWordsInLesson(selected.get(i).lessonId);
                                for (Word w : words)
                                    if(!android.text.TextUtils.isEmpty(w.imageUri))
                                        filesToDelete.add(w.imageUri);
                            }
                            // Joins the ids for the IN clause; for example, ids 3 and 7 give "3,
                            // 7".
                            String ids = TextUtils.join(", ", selectedIds);
                            SQLiteDatabase database = dbHelper.getWritableDatabase();
                            // Word rows are removed before their lessons, so no word is left
                            // pointing at a deleted lesson id.
                            database.execSQL(String.format("DELETE FROM word WHERE lesson_id IN (%s);", ids));
                            database.execSQL(String.format("DELETE FROM lesson WHERE id IN (%s);", ids));
                            for (int i = 0; i < selected.size(); i++) {
                                // Icon and image paths are relative to the app's files directory;
                                // a missing file is skipped and a failed delete is only logged.
                                File file = new File(getFilesDir() + "/" + selected.get(i).iconUri);
                                if(file.exists())
                                    if(!file.delete())
                                        Log.d("TTMA_LOG", "Can't delete file " + file.getAbsolutePath());
                            }
                            for (String s : filesToDelete) {
                                File file = new File(getFilesDir() + "/" + s);
                                if(file.exists())
                                    if(!file.delete())
                                        Log.d("TTMA_LOG", "Can't delete file " + file.getAbsolutePath());
                            }
                            // Reloads the list after the deletes, then clears selection mode on
                            // both the adapter and the layout.
                            refreshLessons();
                            lessonAdapter.selectionMode = false;
                            setSelectionMode(false);
                            dialog.dismiss();
                        }
                    });

                    // add negative button
                    dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    // create alert dialog
                    deleteDialog = dialogBuilder.show();
                }
            }
        });

        cancelBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every lesson held by the adapter is unselected before selection mode ends, so no
                // row keeps its checked state.
                for (Lesson lesson : lessonAdapter.lessons) {
                    lesson.selected = false;
                }
                lessonAdapter.selectionMode = false;
                lessonAdapter.notifyDataSetChanged();
                fabAddLesson.setVisibility(View.VISIBLE);
                setSelectionMode(false);
            }
        });

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The result stays false unless a non-empty response parses as a JSON array with
                // at least one element; a blank URL, network error, timeout or parse failure all
                // give false.
                Boolean showPackages = false;
                final String packageURL = getString(R.string.remote_package_url);
                // sanity check
                if(!android.text.TextUtils.isEmpty(packageURL)) {
                    try {
                        URL url = new URL(packageURL);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        // Connect and read each wait at most 10 seconds before throwing, which the
                        // outer catch turns into false.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // The body is read line by line with a newline re-appended after each
                        // line, so the JSON parser sees the whole text.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        is.close();
                        conn.disconnect();
                        String json = sb.toString();

                        if(android.text.TextUtils.isEmpty(json)) {
                            showPackages = false;
                        } else {
                            try {
                                // Text that is not an array, such as a JSON object, throws
                                // JSONException and hides the icon.
                                JSONArray packages = new JSONArray(json);
                                if (packages.length() == 0) {
                                    showPackages = false;
                                } else {
                                    showPackages = true;
                                }
                            } catch (JSONException e) {
                                showPackages = false;
                            }
                        }
                    } catch(Exception ignored) {
                        showPackages = false;
                    }
                } else {
                    showPackages = false;
                }
                // Views may only be changed on the UI thread, so the layout swap is posted there
                // from the executor thread.
                if(showPackages) {
                    // the remote package list is not empty
                    // change searchview layout, put it before the packages icon and show the icon
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The search view is moved to sit before the packages icon, which
                            // becomes visible.
                            RelativeLayout.LayoutParams svLayout = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
                            svLayout.removeRule(RelativeLayout.ALIGN_PARENT_END);
                            svLayout.addRule(RelativeLayout.START_OF, R.id.img_packages);
                            packagesIcon.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs after onStart and on every return to this screen, so lessons added in AddLessonActivity
     * appear when the user comes back.
     */
    @Override
    public final void onResume() {
        super.onResume();
        refreshLessons();
    }

    /**
     * Acts only while the list is empty, which is always the case on the first start because
     * onResume has not yet loaded it. If sample data is not flagged as installed,
     * LocalPackageLoader runs on the executor. Otherwise the install dialog is offered once, only
     * while the preference allows it and a package URL is configured.
     */
    @Override
    public final void onStart() {
        super.onStart();

        // nothing to do if lessons are already loaded
        if(lessons != null && lessons.size() <= 0) {
            // sample data not installed yet, install it in the background
            if(!settings.preferences.getBoolean("INSTALL_SAMPLE_DATA", false)) {
                executor.execute(new LocalPackageLoader(this));
            } else {
                if (lessons != null && lessons.size() <= 0) {
                    // no lessons: offer to install a package if a remote package URL is configured
                    // and the dialog is not turned off
                    if (settings.preferences.getBoolean("SHOW_INSTALL_PACKAGE_DIALOG", true) &&
                            !android.text.TextUtils.isEmpty(getString(R.string.remote_package_url))) {
                        // The list and add button are shown here, since the progress bar has
                        // nothing to wait for on this path.
                        lessonList.setVisibility(View.VISIBLE);
                        fabAddLesson.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        showInstallDialog();
                        // The preference is turned off right after the dialog is shown, so the
                        // offer appears only once.
                        settings.disableInstallPackageDialog();
                    }
                } else {
                    settings.disableInstallPackageDialog();
                }
            }
        }
    }

    /**
     * destroyed is set first, so any refreshLessons call made during teardown posts nothing.
     * Adapter popups and the dialogs are dismissed, and the adapter's wordCounter and the database
     * are closed, before the executor is stopped.
     */
    @Override
    public final void onDestroy() {
        destroyed = true;
        if(lessonAdapter != null) {
            if(lessonAdapter.contextMenu != null) {
                lessonAdapter.contextMenu.dismiss();
            }
            if (lessonAdapter.dialog != null && lessonAdapter.dialog.isShowing()) {
                lessonAdapter.dialog.dismiss();
            }
            if (lessonAdapter.wordCounter != null) {
                lessonAdapter.wordCounter.close();
            }
        }
        if (dbHelper != null)
            dbHelper.close();
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing())
            deleteDialog.dismiss();
        // shutdownNow interrupts tasks still running, such as the package fetch, and drops queued
        // ones.
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Posts LessonLoadTask with this activity and 2. Called on the UI thread, runOnUiThread runs
     * it immediately; from another thread it is queued. It does nothing once the activity is
     * destroyed.
     */
    public final void refreshLessons() {
        if (!destroyed) {
            this.runOnUiThread(new LessonLoadTask(this, 2));
        }
    }

    /**
     * Appends a null row as the placeholder for the page being loaded, then runs
     * YourLessonsPageLoader for that page after a 2000 ms delay. The Handler is created on the
     * calling thread, which is the UI thread when this is called from the scroll listener.
     */
    public static void loadNextPage(YourLessonsActivity activity, int page) {
        // null is the placeholder for the page being loaded
        activity.lessons.add(null);
        // The insert index is the new last position; for example, 15 rows become 16 and position
        // 15 is announced, so only the placeholder row is bound.
        activity.lessonAdapter.notifyItemInserted(activity.lessons.size() - 1);
        Handler handler = new Handler();
        handler.postDelayed(new YourLessonsPageLoader(activity, page), 2000);
    }

    /**
     * In selection mode the list is laid out above the bottom bar, so the last rows aren't hidden
     * behind it. Leaving the mode removes that rule, restoring the list's full height, and shows
     * the add button again.
     */
    public final void setSelectionMode(boolean mode) {
        if (mode) {
            bottomBar.setVisibility(View.VISIBLE);
            fabAddLesson.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lessonListLayoutParam = (RelativeLayout.LayoutParams) lessonList.getLayoutParams();
            lessonListLayoutParam.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        }
        else {
            bottomBar.setVisibility(View.GONE);
            fabAddLesson.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lessonListLayoutParam = (RelativeLayout.LayoutParams) lessonList.getLayoutParams();
            lessonListLayoutParam.removeRule(RelativeLayout.ABOVE);
        }
    }

    /**
     * OK opens YourPackagesActivity; the dialog reference is kept so onDestroy can dismiss it if
     * it is still showing.
     */
    public final void showInstallDialog() {
        // don't show a dialog on a finishing activity
        if (!isFinishing()) {
            // build alert dialog
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(YourLessonsActivity.this);

            // set message
            dialogBuilder.setMessage(getResources().getString(R.string.install_package_content));

            // add positive button
            dialogBuilder.setPositiveButton(getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(YourLessonsActivity.this, YourPackagesActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            // add negative button
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // create alert dialog
            installDialog = dialogBuilder.show();
        }
    }
}
