/*
 * Puts a favorite back into the favorites list on click and raises the shown total by one.
 */
package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.FavoriteActivity;
import com.ixlatra.malayalambengalitranslator.R;

import app.db.HistoryItem;

public final class FavoriteCounterClickListener implements View.OnClickListener {
    public final FavoriteActivity activity;
    public final HistoryItem favoriteItem;
    public final int position;

    public FavoriteCounterClickListener(FavoriteActivity activity, HistoryItem favoriteItem,
                                        int position) {
        this.activity = activity;
        this.favoriteItem = favoriteItem;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Reinserts the captured item at its remembered position. The count is then incremented
        // and formatted through the counter string resource, so the label matches the list.
        activity.adapter.addItem(favoriteItem, position);
        activity.totalCount++;
        activity.counterView.setText(activity.getResources().getString(R.string.counter,
                activity.totalCount));
    }
}
