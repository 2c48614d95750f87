/*
 * Loads the card image at parent.imageUrl into the activity's wordImageView through Glide,
 * with activity.defaultRequestOptions, and saves what arrives to a new JPEG file in the app's
 * files directory. In history mode (lessonId -1 or -2) the file name goes into the matching
 * history row, otherwise into the word row. In both cases the previous file is deleted, and the
 * in-memory entry at the current position is updated when it still describes the same record. The
 * listener is registered before into(...) is called.
 */
package com.ixlatra.malayalambengalitranslator;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixlatra.malayalambengalitranslator.model.Word;

import app.db.HistoryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public final class LoadFlashCardImageRunnable implements Runnable {

    public final FlashCardActivity.ImageSearchTask parent;
    public final FlashCardActivity activity;

    public LoadFlashCardImageRunnable(FlashCardActivity.ImageSearchTask cardImageTask, FlashCardActivity activity) {
        this.parent = cardImageTask;
        this.activity = activity;
    }

    @Override
    public final void run() {
        RequestBuilder<Drawable> loadImage = Glide.with(activity).load(Uri.parse(parent.imageUrl)).apply(activity.defaultRequestOptions);

        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            public final void saveImage(Drawable resource) {
                // The load can finish after the activity is gone; then nothing is saved.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }

                // save image to file
                final Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                // UUID names are drawn until one is unused so no existing image is overwritten.
                String outFile = UUID.randomUUID().toString();
                File outputfile = new File(parent.activity.getFilesDir() + "/" + outFile);
                while (outputfile.exists()) {
                    outFile = UUID.randomUUID().toString();
                    outputfile = new File(parent.activity.getFilesDir() + "/" + outFile);
                }

                try {
                    FileOutputStream out = new FileOutputStream(outputfile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();

                    // In history mode parent.itemId holds the history id; a lessonId of -1 expects
                    // historyType 1 and -2 expects 2.
                    if (activity.currentType == -1 || activity.currentType == -2) {
                        int historyId = Integer.parseInt(parent.lessonIconKey);

                        HistoryItem historyItem = parent.activity.database.getHistoryById(historyId);
                        int historyType = parent.typeValue == -1 ? 1 : 2;

                        // The row is written only if the history entry still exists with the
                        // expected type, so a deleted or different entry is left alone.
                        if (historyItem != null && historyType == historyItem.historyType) {
                            if (parent.typeValue == -1 || parent.typeValue == -2) {
                                SQLiteDatabase writableDatabase = activity.database.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("image_uri", outFile);
                                // The bare file name is stored, the same form that is joined with
                                // getFilesDir() when deleting the old image below.
                                writableDatabase.update("history", values, "id = ?", new String[]{Integer.toString(historyId)});

                                // The old file is deleted only after the row points at the new
                                // one; a failed delete is only logged.
                                if (!android.text.TextUtils.isEmpty(historyItem.imageUri)) {
                                    // delete existing file
                                    File existingImage = new File(parent.activity.getFilesDir() + "/" + historyItem.imageUri);

                                    if (existingImage.exists()) {
                                        if (!existingImage.delete()) {
                                            Log.e("TTMA_LOG", "Delete file " + existingImage.getAbsolutePath() + " error!");
                                        }
                                    }
                                }

                                // The in-memory entry is updated only when the current position is
                                // in range and still holds this history id, since the list may
                                // have changed during the load.
                                if (activity.currentIndex < activity.historyItems.size() && historyItem.id == activity.historyItems.get(activity.currentIndex).id) {
                                    activity.historyItems.get(activity.currentIndex).imageUri = outFile;
                                }
                            }
                        }
                    } else {
                        // check if that word exists
                        Word word = parent.activity.database.getWordById(Integer.parseInt(parent.lessonIconKey));
                        // Nothing is stored if the word was deleted or moved to another lesson
                        // during the load.
                        if (word != null) {
                            if (parent.typeValue == word.lessonId) {
                                activity.database.updateWordImage(Integer.parseInt(parent.lessonIconKey), outFile);

                                if (word.id != 0) {
                                    if (!android.text.TextUtils.isEmpty(word.imageUri)) {
                                        // delete existing file
                                        File existingImage = new File(parent.activity.getFilesDir() + "/" + word.imageUri);

                                        if (existingImage.exists()) {
                                            if (!existingImage.delete()) {
                                                Log.d("TTMA_LOG", "Can't delete file " + existingImage.getAbsolutePath());
                                            }
                                        }
                                    }

                                    // always make current selection in sync with list
                                    if (activity.currentIndex < activity.words.size() && activity.words.get(activity.currentIndex).id == word.id) {
                                        activity.words.get(activity.currentIndex).imageUri = outFile;
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Opening the output file failed; the old image and rows stay as they were.
                    Toast.makeText(parent.activity, parent.activity.getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                saveImage(resource);
                return false;
            }
        };

        // G is reset to a fresh list holding only this listener before x(...) is called with
        // cardImageView.
        loadImage.listener(listener).into(activity.wordImageView);
    }
}
