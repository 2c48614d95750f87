/*
 * Receives a loaded bitmap through onResourceReady(), saves a copy as a quality-100 JPEG under a
 * fresh UUID name in the app's files directory, records that name in activity.lessonIconFile and
 * shows the original bitmap in lessonIconView; onLoadCleared() ignores its placeholder.
 */
package com.ixlatra.malayalambengalitranslator;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class SaveBitmapTarget extends CustomTarget<Bitmap> {

    public final AddLessonActivity.ImageSearchTask parent;
    public final AddLessonActivity activity;

    public SaveBitmapTarget(AddLessonActivity.ImageSearchTask task, final AddLessonActivity activity) {
        parent = task;
        this.activity = activity;
    }

    @Override
    public final void onResourceReady(final Bitmap b, Transition<? super Bitmap> transition) {
        // The mutable copy is what gets compressed; b itself is only displayed.
        Bitmap bitmap = b.copy(b.getConfig(), true);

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

            // Set only when the file opened; on failure the field keeps its old value but the
            // image is still shown.
            activity.lessonIconFile = outFile;
        } catch (IOException e) {
            Toast.makeText(parent.activity, parent.activity.getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
        }

        activity.lessonIconView.setImageBitmap(b);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {

    }
}
