/*
 * Displays history entries of type 1 from TranslatorDatabase in a RecyclerView that grows page by
 * page, filtered by the search box and ordered by the choice in the sort spinner. onCreate wires
 * every view, and the search, close, sort and clear-all handlers each refill the shared items list
 * in place with page 0 for the current query and order, recount the matches into itemCount, update
 * the counter text and set currentPage to 1 (clear-all leaves currentPage alone). Scrolling to the
 * last row appends a null loading row and posts a HistoryPageLoader after a delay, with isLoading
 * blocking further requests. Swiping removes a row and offers undo through a Snackbar. The
 * add-to-lesson action opens a lesson picker, or a prompt when no lessons exist. The lifecycle
 * methods keep a preference_active flag and close both database handles on destroy.
 */
package com.ixlatra.malayalambengalitranslator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

import app.callbacks.HistoryItemCountListener;
import app.callbacks.HistoryItemDeleteCallback;
import app.callbacks.HistoryPageLoader;
import app.callbacks.HistoryUndoCallback;
import app.callbacks.SortBySpinnerAdapter;
import app.db.HistoryItem;
import app.db.LessonOption;
import app.db.SortOption;
import app.db.TranslatorDatabase;
import dialogs.LessonPickerDialog;
import app.swipe.HistoryItemListener;
import app.swipe.SwipeCallback;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.ixlatra.malayalambengalitranslator.model.Lesson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class HistoryActivity extends TTMABaseActivity implements SwipeCallback.SwipeListener, HistoryItemListener {

    /**
     * Total number of entries matching the current query, while items.size() is only how many are
     * loaded. The scroll listener compares the two to decide whether another page exists. It
     * starts as the size of the first loaded page, is replaced by a database count on each refresh
     * and is decremented on each swipe.
     */
    public int itemCount;
    /**
     * Dialog listing one "add to" entry per lesson, built in onCreate and dismissed in onStop and
     * onDestroy if it is showing.
     */
    public Dialog type_dialog;
    public ListView type_listview;
    /**
     * Rows shown by the adapter; a null element marks the loading row added while a page request
     * is pending. Refreshes clear and refill this same list object rather than assigning a new
     * one, since the adapter was constructed with it.
     */
    public ArrayList<HistoryItem> items;
    public TextView counterView;
    public LinearLayout rootLayout;
    /**
     * Raw list of Lesson objects, cast on read, and read again from the database on every
     * onAddToLesson call.
     */
    public ArrayList lessons;
    public SharedPreferences sharedPreferences;
    public View backButton;
    public ImageView imageDelete;
    public CustomSearchView searchView;
    public ImageView viewImg;
    public TextView viewTxt;
    public HistoryAdapter historyAdapter;
    /**
     * The four sort choices, filled at the end of onCreate, whose positions match the spinner
     * positions. Each one's order is the text that goes with its column, so the name sorts carry a
     * COLLATE NOCASE clause.
     */
    public ArrayList<SortOption> mSorts = new ArrayList<>();
    /**
     * Index into mSorts of the spinner selection; the default 0 is date newest first, the same
     * order the first page is loaded with.
     */
    public int mSortIndex;
    public Spinner mSpinner;
    public TranslatorDatabase database;
    public RecyclerView recyclerView;
    /**
     * Count of pages loaded so far. Page 0 is loaded in onCreate and this becomes 1, and every
     * refresh sets it back to 1. The scroll listener pre-increments it and passes the new value to
     * HistoryPageLoader, so right after a refresh the first request carries 2.
     */
    public int currentPage = 0;
    /**
     * Set true when a page request is posted, so that further scroll events cannot queue a second
     * request while one is pending.
     */
    public boolean isLoading = false;
    public LinearLayoutManager layoutManager;
    public View.OnClickListener back = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Uses the application context as the Intent's context.
            Intent intent = new Intent(HistoryActivity.this.getApplicationContext(), MainActivity.class);
            // An existing MainActivity is brought forward and the activities above it are finished
            // instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            HistoryActivity.this.startActivity(intent);
        }
    };

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_history);
        this.backButton = findViewById(R.id.img_back);
        this.imageDelete = (ImageView) findViewById(R.id.img_delete);
        this.searchView = (CustomSearchView) findViewById(R.id.sv_search);
        this.viewImg = (ImageView) findViewById(R.id.img_history);
        this.viewTxt = (TextView) findViewById(R.id.txt_history);
        this.mSpinner = (Spinner) findViewById(R.id.spinner_sort_by);
        this.counterView = (TextView) findViewById(R.id.txt_history_counter);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv_history);
        this.rootLayout = (LinearLayout) findViewById(R.id.activity_history);
        this.backButton.setOnClickListener(this.back);
        // The "preference_active" flag written in the lifecycle methods lives in this file.
        this.sharedPreferences = getSharedPreferences("preference_translator_key", MODE_PRIVATE);
        Context applicationContext = getApplicationContext();
        // Own database handle for queries and deletes; onDestroy closes it.
        this.database = new TranslatorDatabase(applicationContext);
        this.type_dialog = new Dialog(this);
        this.type_dialog.setContentView(R.layout.history_type_dialog);
        this.type_dialog.setTitle(getString(R.string.select_history_type));
        this.type_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.type_listview = (ListView) this.type_dialog.findViewById(R.id.lv_type_selection);
        // Lessons are read here for the type dialog; onAddToLesson reads them again.
        this.lessons = database.getAllLessons();
        // Each title is formatted into the add_to string; the cast is needed because lessons is a
        // raw list.
        String[] addToTexts = new String[lessons.size()];
        for (int i = 0; i < lessons.size(); i++) {
            addToTexts[i] = String.format(getString(R.string.add_to), ((Lesson) lessons.get(i)).title);
        }
        // Copies the texts into a list for the ArrayAdapter backing the dialog's ListView.
        ArrayList addToList = new ArrayList();
        for (String add : addToTexts) {
            addToList.add(add);
        }
        this.type_listview.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, addToList));
        // First page: empty query, created_date descending, page 0, which matches the default sort
        // index 0.
        this.items = database.pageHistoryType1("", "created_date", "DESC", 0);
        this.currentPage++;
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The adapter gets the counter view as well. Setting listener to this routes the rows'
        // add-to-lesson actions to onAddToLesson.
        this.historyAdapter = new HistoryAdapter(getApplicationContext(), this.items, this.counterView);
        this.historyAdapter.listener = this;
        this.recyclerView.setAdapter(this.historyAdapter);
        // SwipeCallback reports swipes back to onItemSwiped through the SwipeListener interface.
        new ItemTouchHelper(new SwipeCallback(this)).attachToRecyclerView(this.recyclerView);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextChange(String query) {
                // mSorts is filled further down in onCreate; this handler reads it only when the
                // query text changes, after onCreate has returned.
                SortOption sortOption = HistoryActivity.this.mSorts.get(HistoryActivity.this.mSortIndex);
                String column = sortOption.column;
                String order = sortOption.order;
                HistoryActivity.this.items.clear();
                HistoryActivity.this.items.addAll(HistoryActivity.this.database.pageHistoryType1(query, column, order, 0));
                HistoryActivity.this.historyAdapter.notifyDataSetChanged();
                // Only this typed-text path scrolls back to the top; submit leaves the scroll
                // position to the RecyclerView.
                HistoryActivity.this.recyclerView.scrollToPosition(0);
                HistoryActivity.this.itemCount = HistoryActivity.this.database.countHistoryOfType1(query, column, order);
                HistoryActivity.this.counterView.setText(HistoryActivity.this.getResources().getString(R.string.counter, HistoryActivity.this.itemCount));
                HistoryActivity.this.currentPage = 1;
                // Returning false leaves SearchView's own default handling in place.
                return false;
            }

            @Override
            public final boolean onQueryTextSubmit(String query) {
                SortOption sortOption = HistoryActivity.this.mSorts.get(HistoryActivity.this.mSortIndex);
                String column = sortOption.column;
                String order = sortOption.order;
                HistoryActivity.this.items.clear();
                HistoryActivity.this.items.addAll(HistoryActivity.this.database.pageHistoryType1(query, column, order, 0));
                HistoryActivity.this.historyAdapter.notifyDataSetChanged();
                HistoryActivity.this.itemCount = HistoryActivity.this.database.countHistoryOfType1(query, column, order);
                HistoryActivity.this.counterView.setText(HistoryActivity.this.getResources().getString(R.string.counter, HistoryActivity.this.itemCount));
                HistoryActivity.this.currentPage = 1;
                return false;
            }
        });
        this.searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The header is hidden so the expanded search field has room.
                HistoryActivity.this.viewImg.setVisibility(View.GONE);
                HistoryActivity.this.viewTxt.setVisibility(View.GONE);
            }
        });
        this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public final boolean onClose() {
                // Closing the search restores the header and reloads with an empty query.
                HistoryActivity.this.viewImg.setVisibility(View.VISIBLE);
                HistoryActivity.this.viewTxt.setVisibility(View.VISIBLE);
                // The current sort choice is kept; only the query is reset to empty.
                SortOption sortOption = HistoryActivity.this.mSorts.get(HistoryActivity.this.mSortIndex);
                String column = sortOption.column;
                String order = sortOption.order;
                HistoryActivity.this.items.clear();
                HistoryActivity.this.items.addAll(HistoryActivity.this.database.pageHistoryType1("", column, order, 0));
                HistoryActivity.this.historyAdapter.notifyDataSetChanged();
                HistoryActivity.this.itemCount = HistoryActivity.this.database.countHistoryOfType1("", column, order);
                HistoryActivity.this.counterView.setText(HistoryActivity.this.getResources().getString(R.string.counter, HistoryActivity.this.itemCount));
                HistoryActivity.this.currentPage = 1;
                return false;
            }
        });
        // The counter starts from the size of the first page, not a database count, so it is at
        // most one page long until the first refresh.
        this.itemCount = this.items.size();
        this.counterView.setText(getResources().getString(R.string.counter, this.items.size()));
        this.imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clearing all history first asks for confirmation; only the OK button deletes.
                String string = HistoryActivity.this.getResources().getString(R.string.clear_all_data);
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                builder.setMessage(string);
                builder.setPositiveButton(HistoryActivity.this.getResources().getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Image paths are gathered before the delete, because the rows that name
                        // them are gone afterwards.
                        ArrayList listHistoryByType = HistoryActivity.this.database.listHistoryByType(1);
                        ArrayList imageFiles = new ArrayList();
                        Iterator it = listHistoryByType.iterator();
                        while (it.hasNext()) {
                            HistoryItem historyItem = (HistoryItem) it.next();
                            // Entries without an image, whose imageUri is null or empty, are
                            // skipped.
                            if (!android.text.TextUtils.isEmpty(historyItem.imageUri)) {
                                imageFiles.add(historyItem.imageUri);
                            }
                        }
                        // Removes every row with history_type 1 in one SQL delete; entries of
                        // other types stay.
                        HistoryActivity.this.database.getWritableDatabase().delete("history", "history_type = ? ", new String[]{"1"});
                        // Remove the files that belonged to the deleted entries
                        Iterator fileIterator = imageFiles.iterator();
                        while (fileIterator.hasNext()) {
                            String str = (String) fileIterator.next();
                            // imageUri is stored relative to the app's private files directory.
                            File file = new File(HistoryActivity.this.getFilesDir() + "/" + str);
                            // A missing file is skipped and a failed delete is only logged, so one
                            // bad file does not stop the rest.
                            if (file.exists() && !file.delete()) {
                                Log.d("TTMA_LOG", "Can't delete file " + file.getAbsolutePath());
                            }
                        }
                        HistoryActivity.this.items.clear();
                        // The reload uses the empty query and date-descending order, whatever the
                        // spinner and search box currently hold.
                        HistoryActivity.this.items.addAll(HistoryActivity.this.database.pageHistoryType1("", "created_date", "DESC", 0));
                        HistoryActivity.this.itemCount = HistoryActivity.this.database.countHistoryOfType1("", "created_date", "DESC");
                        HistoryActivity.this.counterView.setText(HistoryActivity.this.getResources().getString(R.string.counter, HistoryActivity.this.itemCount));
                        HistoryActivity.this.historyAdapter.notifyDataSetChanged();
                        dialogInterface.dismiss();
                    }
                });
                // Cancel only closes the dialog.
                builder.setNegativeButton(HistoryActivity.this.getResources().getString(R.string.cancel_button), new DismissClickListener());
                builder.show();
            }
        });
        // Options are added in spinner order: 0 date newest first, 1 date oldest first, 2 name A
        // to Z, 3 name Z to A. Index 0 must stay date descending to match the first load.
        SortOption sortOption = new SortOption();
        sortOption.label = getResources().getString(R.string.date);
        sortOption.column = "created_date";
        sortOption.order = "DESC";
        sortOption.iconResId = R.drawable.down;
        this.mSorts.add(sortOption);
        SortOption sortOption2 = new SortOption();
        sortOption2.label = getResources().getString(R.string.date);
        sortOption2.column = "created_date";
        sortOption2.order = "ASC";
        sortOption2.iconResId = R.drawable.up;
        this.mSorts.add(sortOption2);
        SortOption sortOption3 = new SortOption();
        sortOption3.label = getResources().getString(R.string.nameAtoZ);
        sortOption3.column = "input_text";
        sortOption3.order = "COLLATE NOCASE ASC";
        sortOption3.iconResId = R.drawable.up;
        this.mSorts.add(sortOption3);
        SortOption sortOption4 = new SortOption();
        sortOption4.label = getResources().getString(R.string.nameZtoA);
        sortOption4.column = "input_text";
        sortOption4.order = "COLLATE NOCASE DESC";
        sortOption4.iconResId = R.drawable.down;
        this.mSorts.add(sortOption4);
        // The spinner adapter draws each option from its label and iconResId, so the two date
        // entries share a label and differ by icon.
        this.mSpinner.setAdapter(new SortBySpinnerAdapter(this, this.mSorts));
        this.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Selecting a sort reruns page 0 with the search box's current text, so the filter
                // survives the change of order.
                HistoryActivity.this.mSortIndex = i;
                SortOption selected = HistoryActivity.this.mSorts.get(HistoryActivity.this.mSortIndex);
                String column = selected.column;
                String order = selected.order;
                HistoryActivity.this.items.clear();
                HistoryActivity.this.items.addAll(HistoryActivity.this.database.pageHistoryType1(HistoryActivity.this.searchView.getQuery().toString(), column, order, 0));
                HistoryActivity.this.historyAdapter.notifyDataSetChanged();
                HistoryActivity.this.itemCount = HistoryActivity.this.database.countHistoryOfType1(HistoryActivity.this.searchView.getQuery().toString(), column, order);
                HistoryActivity.this.counterView.setText(HistoryActivity.this.getResources().getString(R.string.counter, HistoryActivity.this.itemCount));
                HistoryActivity.this.currentPage = 1;
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
                // Example: 20 rows loaded, itemCount 45 and the last fully visible index 19, so a
                // page is requested. With 45 of 45 loaded, nothing is requested.
                if (!HistoryActivity.this.isLoading) {
                    LinearLayoutManager manager = HistoryActivity.this.layoutManager;
                    // Load the next page once the last row is visible and more rows exist
                    if (manager != null && manager.findLastCompletelyVisibleItemPosition() == HistoryActivity.this.items.size() - 1 && HistoryActivity.this.items.size() < HistoryActivity.this.itemCount) {
                        // Pre-increment: the page asked for is the one after currentPage, and
                        // currentPage is already advanced when the loader runs.
                        int page = ++HistoryActivity.this.currentPage;
                        SortOption current = HistoryActivity.this.mSorts.get(HistoryActivity.this.mSortIndex);
                        String column = current.column;
                        String order = current.order;
                        // A null entry shows the loading row
                        HistoryActivity.this.items.add(null);
                        // The loading row is inserted right away so it appears during the 2000 ms
                        // wait.
                        HistoryActivity.this.historyAdapter.notifyItemInserted(HistoryActivity.this.items.size() - 1);
                        // new Handler() binds to this thread's looper, so the loader runs on the
                        // UI thread after 2000 ms. isLoading is set on the next line, before the
                        // loader can run.
                        new Handler().postDelayed(new HistoryPageLoader(HistoryActivity.this, column, order, page), 2000L);
                        HistoryActivity.this.isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public final void onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window.
        if (this.type_dialog != null && this.type_dialog.isShowing()) {
            this.type_dialog.dismiss();
        }
        // The adapter holds its own database handle. Both it and database are closed here, before
        // the activity goes away.
        if (!(this.historyAdapter == null || this.historyAdapter.historyDb == null)) {
            this.historyAdapter.historyDb.close();
        }
        if (this.database != null) {
            this.database.close();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onStart and onResume both set the flag to true and onStop sets it to false, so it is
        // true only while the screen is visible.
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.putBoolean("preference_active", true);
        edit.apply();
    }

    @Override
    public final void onStart() {
        super.onStart();
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.putBoolean("preference_active", true);
        edit.apply();
    }

    @Override
    public final void onStop() {
        SharedPreferences.Editor edit = this.sharedPreferences.edit();
        edit.putBoolean("preference_active", false);
        edit.apply();
        // The dialog is dismissed before the activity stops, so it does not stay up after the user
        // leaves.
        if (this.type_dialog != null && this.type_dialog.isShowing()) {
            this.type_dialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public final void onAddToLesson(final HistoryItem historyItem) {
        // Lessons are read again on every call, so lessons created since onCreate appear in the
        // picker.
        this.lessons = this.database.getAllLessons();
        if (this.lessons.size() > 0) {
            String string = getString(R.string.select_history_type);
            String searchHint = getString(R.string.select_history_type_search_text);
            ArrayList<Lesson> allLessons = this.lessons;
            ArrayList lessonOptions = new ArrayList();
            // Each lesson becomes a LessonOption holding its title, icon and lessonId for the
            // picker.
            for (Lesson lesson : allLessons) {
                LessonOption lessonOption = new LessonOption(lesson.title, lesson.iconUri);
                lessonOption.id = lesson.lessonId;
                lessonOptions.add(lessonOption);
            }
            // The chosen lesson is handed to HistoryItemDeleteCallback together with this activity
            // and the swiped history item.
            new LessonPickerDialog<>(this, string, searchHint, lessonOptions, new HistoryItemDeleteCallback(this, historyItem)).show();
            return;
        }
        // With no lessons, a prompt offers to close or to open the lessons screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.do_not_have_lesson);
        builder.setMessage(message);
        // The prompt can only be closed with one of its two buttons.
        builder.setCancelable(false);
        // The positive button is labeled cancel and does nothing except close the dialog.
        builder.setPositiveButton(getString(R.string.cancel_button), new NoOpClickListener());
        builder.setNegativeButton(getString(R.string.goto_lesson_menu), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(HistoryActivity.this, YourLessonsActivity.class);
                // CLEAR_TOP reuses an existing YourLessonsActivity and finishes the activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                HistoryActivity.this.startActivity(intent);
            }
        });
        builder.create().show();
    }

    @Override
    public final void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        // Only real history rows are handled; any other view holder, such as the loading row, is
        // ignored.
        if (viewHolder instanceof HistoryAdapter.HistoryViewHolder) {
            // The item and its position are read before removeItem, because removing shifts the
            // list and the position would then point at the next row.
            final HistoryItem historyItem = this.items.get(viewHolder.getBindingAdapterPosition());
            final int position = viewHolder.getBindingAdapterPosition();
            this.historyAdapter.removeItem(viewHolder.getBindingAdapterPosition());
            // The total drops by one so the counter matches the shortened list before any undo.
            this.itemCount--;
            this.counterView.setText(getResources().getString(R.string.counter, this.itemCount));
            String string = getString(R.string.remove_history);
            Snackbar snackbar = Snackbar.make(this.rootLayout, String.format(string, historyItem.inputText), Snackbar.LENGTH_SHORT);
            // The undo action gets the item and its old position so the row can go back where it
            // was.
            snackbar.setAction(getString(R.string.undo), new HistoryItemCountListener(this, historyItem, position));
            // This callback holds the removed item and is notified when the Snackbar is dismissed.
            HistoryUndoCallback callback = new HistoryUndoCallback(this, historyItem);
            snackbar.addCallback(callback);
            // The Snackbar's first child is its content layout, which holds the action button
            // colored yellow here.
            SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0);
            snackbarContentLayout.getActionView().setTextColor(Color.YELLOW);
            snackbar.show();
        }
    }
}
