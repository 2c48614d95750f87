/*
 * Runs one paging step for the history list. It queries the database with the activity's current
 * search text plus the column and order it was built with, appends copies of the rows, and clears
 * isLoading so the next scroll can request another page.
 */
package app.callbacks;

import com.ixlatra.malayalambengalitranslator.HistoryActivity;

import java.util.ArrayList;

import app.db.HistoryItem;

/**
 * Loads the next page of history for endless scrolling, filtered by search text in the chosen sort.
 */
public final class HistoryPageLoader implements Runnable
{
  public final HistoryActivity activity;
  public final String column;
  public final String order;
  public final int page;

  public HistoryPageLoader(HistoryActivity activity, String column, String order, int page)
  {
    this.activity = activity;
    this.column = column;
    this.order = order;
    this.page = page;
  }

  /**
   * Precondition: activity.items must not be empty, because its last entry is removed first and
   * remove(-1) would throw. The query offset is (page - 1) * 15, so page 3 starts at row 30.
   */
  @Override
  public void run()
  {
    //drop the last entry
    activity.items.remove(activity.items.size() - 1);

    // After the removal, size() equals the index the removed entry had, so that index is what the
    // adapter is told was removed.
    activity.historyAdapter.notifyItemRemoved(activity.items.size());

    //load more items
    ArrayList<HistoryItem> newItems = activity.database.pageHistoryType1(activity.searchView.getQuery().toString(), column, order, (page - 1) * 15);
    for(int i = 0; i < newItems.size(); i++)
    {
      // Each row is copied field by field into a fresh HistoryItem before it is appended, so the
      // list holds its own objects rather than the ones the query returned.
      HistoryItem item = new HistoryItem();
      item.id = newItems.get(i).id;
      item.inputText = newItems.get(i).inputText;
      item.fromLanguage = newItems.get(i).fromLanguage;
      item.toLanguage = newItems.get(i).toLanguage;
      item.translateText = newItems.get(i).translateText;
      item.createdDate = newItems.get(i).createdDate;
      item.historyType = newItems.get(i).historyType;
      item.pronunciation = newItems.get(i).pronunciation;
      item.imageUri = newItems.get(i).imageUri;
      activity.items.add(item);
    }

    activity.historyAdapter.notifyDataSetChanged();

    // Cleared only after the adapter has been notified, so a scroll listener that checks this flag
    // cannot start an overlapping load mid-update.
    activity.isLoading = false;
  }
}
