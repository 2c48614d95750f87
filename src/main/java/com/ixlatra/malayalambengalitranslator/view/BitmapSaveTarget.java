/*
 * Glide target that, once a bitmap loads, saves a mutable copy as a quality-100 JPEG under an
 * unused random UUID name in the app's files directory. It records that name in
 * itemView.word.imageUri and shows the loaded bitmap in itemView.imageView. The context comes from
 * owner.viewRef, so the referenced view must still be reachable when loading finishes.
 */
package com.ixlatra.malayalambengalitranslator.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.ixlatra.malayalambengalitranslator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class BitmapSaveTarget extends CustomTarget<Bitmap> {
    public final DefinitionItemView.ImageSearchTask owner;
    public final DefinitionItemView itemView;

    public BitmapSaveTarget(DefinitionItemView.ImageSearchTask owner, DefinitionItemView itemView) {
        this.owner = owner;
        this.itemView = itemView;
    }

    @Override
    public final void onLoadCleared(Drawable errorDrawable) {

    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Bitmap originalBitmap = (Bitmap) resource;
        Bitmap bitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        FileOutputStream out = null;
        String uuid = UUID.randomUUID().toString();
        File imgFile = new File(owner.viewRef.get().getContext().getFilesDir() + "/" + uuid);
        // Pick a file name that is not taken yet
        while (imgFile.exists()) {
            uuid = UUID.randomUUID().toString();
            imgFile = new File(owner.viewRef.get().getContext().getFilesDir() + "/" + uuid);
        }

        try {
            out = new FileOutputStream(imgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            itemView.word.imageUri = uuid;
        } catch (IOException e) {
            Toast.makeText(owner.viewRef.get().getContext(), owner.viewRef.get().getContext().getString(R.string.low_storage_error), Toast.LENGTH_SHORT).show();
        }
        itemView.imageView.setImageBitmap(originalBitmap);

    }


}
