/*
 * Shows the history rows of type 2 as a paged list that can be searched and sorted, and lets the
 * user remove them by swiping, clear them all, or add one to a lesson. The search box, the sort
 * spinner and the clear action each refill the shared favorites list from page 0 with the current
 * query and sort, recount the matches into totalCount, and set pageIndex to 1. Scrolling to the
 * end appends a null loading row and schedules the next page two seconds later, guarded by
 * loadingMore. Lifecycle methods write a preference flag, close the database helpers and dismiss
 * the type dialog.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import app.callbacks.FavoriteCounterClickListener;
import app.callbacks.FavoriteDeleteConfirmListener;
import app.callbacks.FavoriteLoadMoreTask;
import app.callbacks.FavoriteSnackbarCallback;
import app.callbacks.SortBySpinnerAdapter;
import app.db.HistoryItem;
import app.db.LessonOption;
import app.db.SortOption;
import app.db.TranslatorDatabase;
import dialogs.LessonPickerDialog;
import app.swipe.HistoryItemListener;
import app.swipe.SwipeCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the swipe listener for its own list and as the adapter's item listener, so swipes arrive
 * in onItemSwiped and add-to-lesson requests arrive in onAddToLesson.
 */
public class FavoriteActivity extends TTMABaseActivity implements SwipeCallback.SwipeListener, HistoryItemListener {

    /**
     * Opened in onCreate on the private preference file; the lifecycle methods write the
     * preference_active flag to it.
     */
    public SharedPreferences prefs;

    public TextView favoriteTitle;

    public ImageView favoriteIcon;
    public ImageView deleteButton;
    public FavoriteAdapter adapter;
    public RecyclerView recyclerView;
    public TextView counterView;
    public LinearLayout rootLayout;
    /**
     * Backing list of the adapter; every reload clears and refills this same list in place, then
     * notifies the adapter.
     */
    public ArrayList<HistoryItem> favorites;
    /**
     * Database helper used for every query here; closed in onDestroy together with the adapter's
     * own helper.
     */
    public TranslatorDatabase historyDb;

    public CustomSearchView searchView;

    public View backButton;

    public LinearLayoutManager layoutManager;


    /**
     * Filled with four fixed options in onCreate; every reload reads column and order from the
     * entry at selectedSortIndex.
     */
    public ArrayList<SortOption> sortOptions = new ArrayList<>();
    /**
     * Index into sortOptions, starting at 0 (date, newest first); only the sort spinner changes
     * it.
     */
    public int selectedSortIndex;
    /**
     * Number of type-2 rows matching the current query, as opposed to favorites.size(), which
     * counts only loaded rows; load-more runs only while the loaded count is below it.
     */
    public int totalCount;
    public Dialog typeDialog;
    /**
     * Raw list whose elements are read as Lesson; onAddToLesson reads it again from the database.
     */
    public ArrayList lessons;
    public ListView typeListView;

    /**
     * Page counter: page 0 is loaded first, it is 1 after onCreate and after each reload, and each
     * load-more increments it before use.
     */
    public int pageIndex = 0;
    /**
     * Set when a page request is scheduled, so later scroll events add no second loading row or
     * request while it is pending.
     */
    public boolean loadingMore = false;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_favorite);

        backButton = findViewById(R.id.img_back);


        deleteButton = findViewById(R.id.img_delete);
        searchView = findViewById(R.id.sv_search_favorite);
        favoriteIcon = findViewById(R.id.img_favorite);
        favoriteTitle = findViewById(R.id.txt_favorite);
        recyclerView = findViewById(R.id.rv_favorite);
        counterView = findViewById(R.id.txt_favorite_counter);
        rootLayout = findViewById(R.id.activity_favorite);


        backButton.setOnClickListener(backClickListener);

        prefs = getSharedPreferences(
                "preference_translator_key",
                MODE_PRIVATE
        );



        historyDb = new TranslatorDatabase(this);

        // Dialog listing one "add to" label per lesson; onStop and onDestroy dismiss it so it does
        // not outlive the window.
        typeDialog = new Dialog(this);
        typeDialog.setContentView(R.layout.history_type_dialog);
        typeDialog.setTitle(getString(R.string.select_history_type));

        typeListView = typeDialog.findViewById(R.id.lv_type_selection);


        lessons = historyDb.getAllLessons();
        int lessonSize = lessons.size();
        String[] spinnerArray = new String[lessonSize];
        for (int i = 0; i < lessons.size(); i++) {
            // Each element is cast to Lesson; an element of another type would throw
            // ClassCastException here.
            Lesson lesson = (Lesson) lessons.get(i);
            spinnerArray[i] = String.format(getString(R.string.add_to), lesson.title);
        }

        // Copies the labels in lesson order so the ArrayAdapter gets a list; both hold lessonSize
        // entries.
        ArrayList<String> spinnerArrayList = new ArrayList<>();
        for (int i = 0; i < lessonSize; i++) {
            spinnerArrayList.add(spinnerArray[i]);
        }

        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, spinnerArrayList);
        typeListView.setAdapter(listAdapter);


        // First page with no query, sorted by creation date newest first, which matches the first
        // sort option.
        favorites = historyDb.pageHistoryType2("", "created_date", "DESC", 0);

        adapter = new FavoriteAdapter(getApplicationContext(), favorites, counterView);

        layoutManager = new LinearLayoutManager(this);
        adapter.listener = this;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Page 0 is loaded, so the counter moves to 1.
        pageIndex++;

        // SwipeCallback reports swipes back to this activity's onItemSwiped.
        SwipeCallback swipeCallback = new SwipeCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        // Both text callbacks run the same reload, so each keystroke refilters from page 0 with
        // the current sort. They read sortOptions, which is filled further down in onCreate,
        // before any user input can arrive.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                SortOption sortOption = sortOptions.get(selectedSortIndex);
                String historyColumn = sortOption.column;
                String historyOrder = sortOption.order;

                favorites.clear();
                favorites.addAll(historyDb.pageHistoryType2(query, historyColumn, historyOrder, 0));
                adapter.notifyDataSetChanged();
                totalCount = historyDb.countHistoryOfType2(query, historyColumn, historyOrder);
                counterView.setText(getResources().getString(R.string.counter, totalCount));
                pageIndex = 1;
                // Returning false keeps SearchView's default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                SortOption sortOption = sortOptions.get(selectedSortIndex);
                String historyColumn = sortOption.column;
                String historyOrder = sortOption.order;

                favorites.clear();
                favorites.addAll(historyDb.pageHistoryType2(query, historyColumn, historyOrder, 0));
                adapter.notifyDataSetChanged();
                totalCount = historyDb.countHistoryOfType2(query, historyColumn, historyOrder);
                counterView.setText(getResources().getString(R.string.counter, totalCount));
                pageIndex = 1;
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteIcon.setVisibility(View.GONE);
                favoriteTitle.setVisibility(View.GONE);
            }
        });

        // Closing the search shows the header again and reloads with an empty query, keeping the
        // chosen sort.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                favoriteIcon.setVisibility(View.VISIBLE);
                favoriteTitle.setVisibility(View.VISIBLE);

                SortOption sortOption = sortOptions.get(selectedSortIndex);
                String historyColumn = sortOption.column;
                String historyOrder = sortOption.order;

                favorites.clear();
                favorites.addAll(historyDb.pageHistoryType2("", historyColumn, historyOrder, 0));
                adapter.notifyDataSetChanged();
                totalCount = historyDb.countHistoryOfType2("", historyColumn, historyOrder);
                counterView.setText(getResources().getString(R.string.counter, totalCount));
                pageIndex = 1;
                // False lets SearchView carry out its usual clearing and collapsing on close.
                return false;
            }
        });

        // Shows the size of the first loaded page; totalCount is still 0 here and is first set by
        // one of the reload callbacks.
        counterView.setText(getResources().getString(R.string.counter, favorites.size()));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder clearAllDialogBuilder = new AlertDialog.Builder(FavoriteActivity.this);
                String dialogMessage = getResources().getString(R.string.clear_all_data);
                clearAllDialogBuilder.setMessage(dialogMessage);

                String okButtonText = getResources().getString(R.string.ok_button);
                // On confirm: gather image paths, delete every type-2 row, delete the image files,
                // then reload.
                clearAllDialogBuilder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Image paths are read before the delete, since the rows holding them are
                        // gone afterwards; rows with a null or empty imageUri are skipped.
                        ArrayList<HistoryItem> historyItems = historyDb.listHistoryByType(2);

                        ArrayList<String> imagePaths = new ArrayList<>();
                        for (HistoryItem historyItem : historyItems) {
                            if (!android.text.TextUtils.isEmpty(historyItem.imageUri)) {
                                imagePaths.add(historyItem.imageUri);
                            }
                        }

                        SQLiteDatabase database = historyDb.getWritableDatabase();
                        database.delete("history", "history_type = ? ", new String[]{"2"});
                        for (String imagePath : imagePaths) {
                            // imageUri is treated as relative to the app's private files
                            // directory; e.g. "img/a.png" resolves to getFilesDir()/img/a.png.
                            File imageActualPath = new File(getFilesDir() + "/" + imagePath);
                            if (imageActualPath.exists()) {
                                // A failed file delete is only logged; the loop goes on to the
                                // remaining files and the rows stay deleted.
                                if (!imageActualPath.delete()) {
                                    Log.e("TTMA_FAVORITEACTIVITY", "Delete file " + imageActualPath.getAbsolutePath() + " error!");
                                }
                            }
                        }

                        favorites.clear();
                        // Reloads with no query and date-descending order, whatever the current
                        // search text or spinner choice.
                        favorites.addAll(historyDb.pageHistoryType2("", "created_date", "DESC", 0));
                        adapter.notifyDataSetChanged();
                        totalCount = historyDb.countHistoryOfType2("", "created_date", "DESC");
                        counterView.setText(getResources().getString(R.string.counter, totalCount));
                        dialog.dismiss();
                    }
                });

                String cancelButtonText = getResources().getString(R.string.cancel_button);
                // Cancel only closes the dialog; nothing is deleted.
                clearAllDialogBuilder.setNegativeButton(cancelButtonText, new DismissClickListener());

                clearAllDialogBuilder.show();
            }
        });


        // Sort by spinner values
        Spinner sortSpinner = findViewById(R.id.spinner_sort_by);
        // The first two options share the date label and differ only in order and arrow icon.
        SortOption option1 = new SortOption();
        option1.label = getResources().getString(R.string.date);
        option1.column = "created_date";
        option1.order = "DESC";
        option1.iconResId = R.drawable.down;
        sortOptions.add(option1);

        SortOption option2 = new SortOption();
        option2.label = getResources().getString(R.string.date);
        option2.column = "created_date";
        option2.order = "ASC";
        option2.iconResId = R.drawable.up;
        sortOptions.add(option2);

        SortOption option3 = new SortOption();
        option3.label = getResources().getString(R.string.nameAtoZ);
        option3.column = "input_text";
        // The order value carries SQLite's COLLATE NOCASE, so when it follows the column in an
        // ORDER BY, names compare without regard to case, e.g. "apple" before "Banana".
        option3.order = "COLLATE NOCASE ASC";
        option3.iconResId = R.drawable.up;
        sortOptions.add(option3);

        SortOption option4 = new SortOption();
        option4.label = getResources().getString(R.string.nameZtoA);
        option4.column = "input_text";
        option4.order = "COLLATE NOCASE DESC";
        option4.iconResId = R.drawable.down;
        sortOptions.add(option4);

        SortBySpinnerAdapter sortBySpinnerAdapter = new SortBySpinnerAdapter(this, sortOptions);
        sortSpinner.setAdapter(sortBySpinnerAdapter);
        // Resorting keeps the current search text, and storing the index makes later search
        // reloads use the same order.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /* On select spinner value */

                selectedSortIndex = position;
                SortOption selectedOption = sortOptions.get(position);

                String historyColumn = selectedOption.column;
                String historyOrder = selectedOption.order;


                favorites.clear();
                favorites.addAll(historyDb.pageHistoryType2(
                        searchView.getQuery().toString(),
                        historyColumn,
                        historyOrder,
                        0
                ));
                adapter.notifyDataSetChanged();
                totalCount = historyDb.countHistoryOfType2(searchView.getQuery().toString(), historyColumn, historyOrder);
                counterView.setText(getResources().getString(R.string.counter, totalCount));
                pageIndex = 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load-more runs only when no page is pending, the last fully visible row is the
                // last list entry, and fewer rows are loaded than totalCount.
                if (!loadingMore) {
                    // With an empty list, size() - 1 is -1, which equals RecyclerView.NO_POSITION
                    // returned when no row is fully visible, so this test passes and the
                    // totalCount check decides.
                    if ((layoutManager != null) && (layoutManager.findLastCompletelyVisibleItemPosition() == favorites.size() - 1)) {
                        if (favorites.size() < totalCount) {
                            // After a reload pageIndex is 1, so the first request here passes 2 to
                            // the task and the next one 3.
                            int newIndex = ++pageIndex;
                            SortOption selectedOption = sortOptions.get(selectedSortIndex);
                            String historyColumn = selectedOption.column;
                            String historyOrder = selectedOption.order;

                            // A null entry shows the loading row until the next page arrives
                            favorites.add(null);
                            // Notifying the insertion makes the adapter draw the loading row at
                            // the end.
                            adapter.notifyItemInserted(favorites.size() - 1);

                            Handler handler = new Handler();
                            Runnable loadMoreTask = new FavoriteLoadMoreTask(
                                    FavoriteActivity.this, historyColumn, historyOrder, newIndex);
                            // The Handler is bound to the current main-thread looper, so the task
                            // runs there after 2000 ms with the chosen sort and page.
                            handler.postDelayed(loadMoreTask, 2000);
                            loadingMore = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Goes back to MainActivity; FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
     * MainActivity in the task, this one included.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Removes the swiped row from the adapter, lowers totalCount and offers an undo snackbar;
     * holders other than HistoryViewHolder are ignored.
     */
    @Override
    public final void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof FavoriteAdapter.HistoryViewHolder) {
            // Item and position are read before removeItem, since afterwards the holder no longer
            // maps to that position; the undo listener receives both.
            HistoryItem historyItem = favorites.get(viewHolder.getBindingAdapterPosition());
            int adapterPosition = viewHolder.getBindingAdapterPosition();
            adapter.removeItem(viewHolder.getBindingAdapterPosition());

            // Keeps the shown total in step with the removed row; e.g. 12 becomes 11.
            totalCount--;
            counterView.setText(getResources().getString(R.string.counter, totalCount));

            String snackbarText = String.format(getString(R.string.remove_favorite), historyItem.inputText);
            Snackbar snackbar = Snackbar.make(rootLayout, snackbarText, Snackbar.LENGTH_SHORT);
            String undoButtonText = getString(R.string.undo);
            snackbar.setAction(undoButtonText, new FavoriteCounterClickListener(this, historyItem, adapterPosition));
            // The snackbar callback also receives the removed item and is told when the snackbar
            // is shown or dismissed.
            FavoriteSnackbarCallback snackbarCallback = new FavoriteSnackbarCallback(this, historyItem);

            snackbar.addCallback(snackbarCallback);
            // Reaches the action button through the snackbar's view: its first child is cast to
            // SnackbarContentLayout, so a different layout would throw ClassCastException.
            TextView actionButton = ((SnackbarContentLayout) ((android.view.ViewGroup) snackbar.getView()).getChildAt(0)).getActionView();
            actionButton.setTextColor(Color.YELLOW);
            snackbar.show();
        }

    }

    /**
     * Dismisses the dialog before the window goes away, then closes both database helpers, the
     * adapter's first.
     */
    @Override
    public final void onDestroy() {
        if (typeDialog != null) {
            if (typeDialog.isShowing()) {
                typeDialog.dismiss();
            }
        }

        if (adapter != null) {
            if (adapter.historyDb != null) {
                adapter.historyDb.close();
            }
        }

        if (historyDb != null) {
            historyDb.close();
        }
        super.onDestroy();
    }

    /**
     * Set true in both onStart and onResume and false in onStop, so the flag is true while the
     * activity is started.
     */
    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preference_active", true);
        editor.apply();
    }


    @Override
    public final void onStart() {
        super.onStart();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preference_active", true);
        editor.apply();
    }

    /**
     * Clears the flag before the dialog is dismissed and the superclass stops.
     */
    @Override
    public final void onStop() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("preference_active", false);
        editor.apply();

        if (typeDialog != null) {
            if (typeDialog.isShowing()) {
                typeDialog.dismiss();
            }
        }
        super.onStop();
    }

    /**
     * Opens a lesson picker for the item, or, when no lesson exists, a dialog offering to go to
     * the lessons screen.
     */
    @Override
    public final void onAddToLesson(HistoryItem historyItem) {
        // Reads the lessons again, so one made since onCreate counts; the picker lists this read.
        lessons = historyDb.getAllLessons();
        if (lessons.size() > 0) {
            String dialogTitle = getString(R.string.select_history_type);
            String dialogSearchHint = getString(R.string.select_history_type_search_text);
            // Unchecked assignment of the raw list; a non-Lesson element would fail in the loop
            // below.
            ArrayList<Lesson> lessonList = lessons;
            ArrayList<LessonOption> lessonOptions = new ArrayList<>();
            for (Lesson lesson : lessonList) {
                LessonOption lessonOption = new LessonOption(lesson.title, lesson.iconUri);
                // The lesson id travels on each option so the picker's choice identifies the
                // lesson.
                lessonOption.id = lesson.lessonId;
                lessonOptions.add(lessonOption);
            }

            // FavoriteDeleteConfirmListener receives the item and handles the lesson the user
            // picks.
            LessonPickerDialog lessonPickerDialog = new LessonPickerDialog<>(
                    this, dialogTitle, dialogSearchHint, lessonOptions,
                    new FavoriteDeleteConfirmListener(this, historyItem));
            lessonPickerDialog.show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            String dialogMessage = getString(R.string.do_not_have_lesson);
            alertDialogBuilder.setMessage(dialogMessage);
            // Not cancelable, so the dialog closes only through one of its two buttons.
            alertDialogBuilder.setCancelable(false);

            String cancelButtonText = getString(R.string.cancel_button);
            // The cancel-labelled positive button does nothing itself; the AlertDialog closes on
            // any button press.
            alertDialogBuilder.setPositiveButton(cancelButtonText, new NoOpClickListener());

            String gotoButtonText = getString(R.string.goto_lesson_menu);
            alertDialogBuilder.setNegativeButton(gotoButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Opens the lessons screen so the user can create one; CLEAR_TOP reuses an
                    // existing instance lower in the task.
                    Intent intent = new Intent(FavoriteActivity.this, YourLessonsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
