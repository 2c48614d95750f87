/*
 * Receives a lesson icon from Glide as a bitmap and writes a mutable copy of it as a full-quality
 * JPEG. The file gets a random name not yet taken in the app's files directory, and that name is
 * recorded in the activity's iconFileName. The loaded bitmap is then shown in lessonIconView
 * whether or not the write succeeded.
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

public final class LessonImageSaveTarget extends CustomTarget<Bitmap> {
    public final UpdateLessonActivity.ImageSearchTask holder;
    public final UpdateLessonActivity activity;

    public LessonImageSaveTarget(UpdateLessonActivity.ImageSearchTask holder, UpdateLessonActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Bitmap loaded, Transition<? super Bitmap> transition) {
        Bitmap resource = (Bitmap) loaded;
        Bitmap bm = resource.copy(resource.getConfig(), true);
        String fileName = UUID.randomUUID().toString();
        File image = new File(holder.outer.getFilesDir() + "/" + fileName);

        // New names are drawn until one is unused, so an existing file is never overwritten.
        while (image.exists()) {
            fileName = UUID.randomUUID().toString();
            image = new File(holder.outer.getFilesDir() + "/" + fileName);
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(image);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            // This is reached only after the file is written and closed, so a failed save leaves
            // iconFileName at its previous value.
            activity.iconFileName = fileName;
        } catch (IOException e) {
            Toast.makeText(holder.outer, holder.outer.getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
        }

        activity.lessonIconView.setImageBitmap(resource);
    }
}
