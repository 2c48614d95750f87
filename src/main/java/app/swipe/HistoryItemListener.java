/*
 * Receives a history item whose swipe has been requested.
 */
package app.swipe;

import app.db.HistoryItem;

public interface HistoryItemListener {

    void onAddToLesson(HistoryItem item);
}
