/*
 * Click listener that puts one history item back into the adapter at its former position. It then
 * raises the activity's item count and refreshes the counter label to match.
 */
package app.callbacks;

import android.view.View;

import com.ixlatra.malayalambengalitranslator.HistoryActivity;
import com.ixlatra.malayalambengalitranslator.R;

import app.db.HistoryItem;

public final class HistoryItemCountListener implements View.OnClickListener
{
  public final HistoryActivity activity;
  public final HistoryItem item;
  public final int position;

  public HistoryItemCountListener(HistoryActivity activity, HistoryItem item, int position)
  {
    this.activity = activity;
    this.item = item;
    this.position = position;
  }

  @Override
  public void onClick(View view)
  {
    // The count is raised right after the adapter insert, and the label is rebuilt from the
    // R.string.counter format with the new count. For example, 7 becomes 8 and the label is
    // formatted with 8.
    activity.historyAdapter.addItem(item, position);
    activity.itemCount++;
    activity.counterView.setText(activity.getResources().getString(R.string.counter, activity.itemCount));
  }
}
