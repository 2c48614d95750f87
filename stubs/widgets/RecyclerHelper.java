/*
 * Replacement for a small list-helper library that is not served here: it is handed the list
 * it helps with, and nothing of it is called.
 */
package widgets;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerHelper {
    public final RecyclerView recyclerView;

    public RecyclerHelper(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
