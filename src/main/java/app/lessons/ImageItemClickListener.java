package app.lessons;

import android.view.View;

import dialogs.DialogResult;

/**
 * Hands the tapped picker row's item to the adapter's click listener, with the open dialog.
 */
public final class ImageItemClickListener implements View.OnClickListener {
    public final ImageAdapter adapter;
    public final DialogResult item;
    public final int position;

    public ImageItemClickListener(ImageAdapter adapter, DialogResult item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.clickListener.onResult(adapter.selectionCallback, item);
    }
}
