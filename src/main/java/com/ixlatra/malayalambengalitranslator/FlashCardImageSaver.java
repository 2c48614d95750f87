/*
 * Saves a picture Glide has loaded for a flash card and attaches it to a word. saveImage writes
 * the bitmap as a full-quality JPEG under an unused random name in the app's files directory,
 * points the word whose id is the number in holder.word at that file, and deletes the word's
 * previous image. If that word is the one at the current index, its list entry is updated too.
 * Both callbacks return false, so Glide still delivers the result to its target.
 */
package com.ixlatra.malayalambengalitranslator;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.ixlatra.malayalambengalitranslator.model.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class FlashCardImageSaver implements RequestListener<Drawable> {
    public final ImageFlashCardActivity.ImageSearchTask holder;
    public final ImageFlashCardActivity activity;

    public FlashCardImageSaver(ImageFlashCardActivity.ImageSearchTask holder, ImageFlashCardActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        saveImage(resource);
        return false;
    }

    public void saveImage(Object resource) {
        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException,
        // which the IOException handler does not catch.
        Bitmap bm = ((BitmapDrawable) resource).getBitmap();
        String fileName = UUID.randomUUID().toString();
        File image = new File(holder.outer.getFilesDir() + "/" + fileName);

        // New UUIDs are drawn until one names no existing file, so an older image is never
        // overwritten.
        while (image.exists()) {
            fileName = UUID.randomUUID().toString();
            image = new File(holder.outer.getFilesDir() + "/" + fileName);
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(image);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();

            // The old word is read before updateWordImage so that its imageUri still names the
            // previous file to delete below.
            Word oldWord = holder.outer.wordDatabase
                    .getWordById(Integer.parseInt(holder.word));
            activity.wordDatabase.updateWordImage(Integer.parseInt(holder.word), fileName);

            if (oldWord != null && oldWord.id != 0) {
                File oldImage = new File(holder.outer.getFilesDir() + "/" + oldWord.imageUri);

                if (oldImage.exists()) {
                    boolean deleted = oldImage.delete();

                    if (!deleted) {
                        Log.d("TTMA_LOG", "Can't delete file " + oldImage.getAbsolutePath());
                    }
                }

                if (oldWord.id == activity.words.get(holder.outer.currentIndex).id) {
                    activity.words.get(holder.outer.currentIndex).imageUri = fileName;
                }
            }
        } catch (IOException e) {
            // A failed write skips the database update, so the word keeps its previous image.
            Toast.makeText(holder.outer, holder.outer.getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
        }
    }
}
