/*
 * Acts on the choice made in the lesson editor's image source dialog, which offers only camera and
 * gallery. The selected label is compared with the camera and gallery strings. Each path checks
 * its runtime permission first and requests it with code 8 for the camera or 9 for storage if it
 * is missing. It then checks Google Play services and shows the activity's error dialog if they
 * are not available, so the camera or a gallery pick is launched only when both checks pass.
 */
package app.callbacks;
import com.google.android.gms.common.GoogleApiAvailability;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.UpdateLessonActivity;

public final class UpdateLessonImageSourceListener implements DialogInterface.OnClickListener {
    public final UpdateLessonActivity activity;
    public final CharSequence[] sequences;

    public UpdateLessonImageSourceListener(UpdateLessonActivity activity, CharSequence[] sequences) {
        this.activity = activity;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Items are matched by label text, so any entry other than these two strings is ignored.
        if (sequences[which].equals(activity.getResources().getString(R.string.from_camera))) {
            boolean result = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            // A Play services result other than 0, which is ConnectionResult.SUCCESS, blocks the
            // launch and shows the error instead.
            if (result) {
                // Google play service is installed at user's phone or not
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0) {
                    UpdateLessonActivity.showPlayServicesError(activity);
                } else {
                    activity.launchCamera();
                }
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(
                        activity, new String[] {Manifest.permission.CAMERA}, 8);
            }
        } else if (sequences[which].equals(activity.getResources().getString(R.string.from_gallery))) {
            // Storage access is checked through WRITE_EXTERNAL_STORAGE. Request code 9 lets the
            // activity tell this request apart from the camera one, which uses 8.
            boolean result = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (result) {
                // Google play service is installed at user's phone or not
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0) {
                    UpdateLessonActivity.showPlayServicesError(activity);
                } else {
                    launchPhotoFromGallery();
                }
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(
                        activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
            }
        }
    }

    /**
     * Launches a gallery so user can choose a photo from there.
     */
    private void launchPhotoFromGallery() {
        // When no picker app exists, the ActivityNotFoundException is caught and ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The picked image returns to the activity under request code 1889, the same code the
            // main screen's listener uses.
            activity.startActivityForResult(intent, 1889);
        } catch (ActivityNotFoundException e) {
            // Do nothing
        }
    }
}
