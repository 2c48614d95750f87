/*
 * Replacement for the small searchable picker-dialog library: a dialog with a title, a search
 * field and the items in the app's ImageAdapter; typing keeps the items whose title holds the
 * query's letters in order, and a tap hands the item to the listener.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lessons.ImageAdapter;

import java.util.ArrayList;

public class LessonPickerDialog<T extends DialogResult> extends Dialog implements ConfirmDialog {
    public final ArrayList<T> items;
    public final ImageAdapter<T> adapter;
    public final RecyclerView list;

    public LessonPickerDialog(Context context, String title, String searchHint, ArrayList<T> items, ImageClickListener<T> listener) {
        super(context);
        this.items = items;
        adapter = new ImageAdapter<>(context, new ArrayList<>(items));
        adapter.clickListener = listener;
        adapter.selectionCallback = this;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        EditText search = new EditText(context);
        search.setHint(searchHint);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layout.addView(titleView);
        layout.addView(search);
        layout.addView(list);
        setContentView(layout);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    /** Keeps the items whose title holds every letter of the query in order. */
    public void filter(String query) {
        adapter.searchQuery = query.isEmpty() ? null : query;
        adapter.items.clear();
        for (T item : items) {
            String title = item.getTitle().toLowerCase();
            if (commonSubsequence(title, query.toLowerCase()).length() == query.length())
                adapter.items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /** The longest sequence of characters that both strings hold in the same order. */
    public static String commonSubsequence(String a, String b) {
        int[][] lengths = new int[a.length() + 1][b.length() + 1];
        for (int i = a.length() - 1; i >= 0; i--)
            for (int j = b.length() - 1; j >= 0; j--)
                lengths[i][j] = a.charAt(i) == b.charAt(j) ? lengths[i + 1][j + 1] + 1
                        : Math.max(lengths[i + 1][j], lengths[i][j + 1]);
        StringBuilder common = new StringBuilder();
        for (int i = 0, j = 0; i < a.length() && j < b.length(); ) {
            if (a.charAt(i) == b.charAt(j)) {
                common.append(a.charAt(i));
                i++;
                j++;
            } else if (lengths[i + 1][j] >= lengths[i][j + 1]) i++;
            else j++;
        }
        return common.toString();
    }
}
