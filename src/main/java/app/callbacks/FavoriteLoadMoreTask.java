/*
 * Loads the next page of favorites into the activity's list as a deferred task. It takes off the
 * trailing loading row, queries the history database with the live search box text plus the stored
 * search text and category, and appends copies of the results. At the end it clears the activity's
 * loadingMore flag.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.malayalambengalitranslator.FavoriteActivity;

import app.db.HistoryItem;

import java.util.ArrayList;

public final class FavoriteLoadMoreTask implements Runnable {
    public final FavoriteActivity activity;
    public final String searchText;
    public final String category;
    public final int pageNumber;

    public FavoriteLoadMoreTask(FavoriteActivity activity, String searchText, String filterCategory,
                                int pageNumber) {
        this.activity = activity;
        this.searchText = searchText;
        this.category = filterCategory;
        this.pageNumber = pageNumber;
    }

    @Override
    public void run() {
        ArrayList<HistoryItem> favorites = activity.favorites;
        // Remove loading item
        favorites.remove(favorites.size() - 1);
        RecyclerView.Adapter adapter = activity.adapter;
        // After the removal, size() equals the removed row's former index, so this notifies
        // exactly that slot.
        adapter.notifyItemRemoved(activity.favorites.size());
        // Load data
        String search = activity.searchView.getQuery().toString();
        // The offset is (pageNumber - 1) * 15, so page 1 starts at row 0 and page 3 at row 30,
        // implying pages of 15 rows.
        ArrayList<HistoryItem> moreFavorites = activity.historyDb
                .pageHistoryType2(search, searchText, category, (pageNumber - 1) * 15);
        // Convert
        for (int i = 0; i < moreFavorites.size(); i++) {
            // Each result is copied field by field into a new HistoryItem before being added to
            // the activity's list.
            HistoryItem temp = new HistoryItem();
            temp.id = moreFavorites.get(i).id;
            temp.inputText = moreFavorites.get(i).inputText;
            temp.translateText = moreFavorites.get(i).translateText;
            temp.fromLanguage = moreFavorites.get(i).fromLanguage;
            temp.toLanguage = moreFavorites.get(i).toLanguage;
            temp.pronunciation = moreFavorites.get(i).pronunciation;
            temp.imageUri = moreFavorites.get(i).imageUri;
            temp.historyType = moreFavorites.get(i).historyType;
            temp.createdDate = moreFavorites.get(i).createdDate;
            activity.favorites.add(temp);
        }
        activity.adapter.notifyDataSetChanged();
        // The flag is reset only after the list and adapter have been updated.
        activity.loadingMore = false;
    }
}
