/*
 * Handles a tap in the image-source chooser on the add-lesson screen by comparing the tapped label
 * with the camera and gallery strings. Each choice first checks its own runtime permission and, if
 * it is missing, requests it with its own request code. Once the permission is granted, Google
 * Play services must also be available. If they are, the camera or the system image picker opens;
 * otherwise the activity's Play-services error dialog is shown.
 */
package app.callbacks;
import com.google.android.gms.common.GoogleApiAvailability;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.ixlatra.malayalambengalitranslator.AddLessonActivity;
import com.ixlatra.malayalambengalitranslator.R;

public final class ImagePickerDialogListener implements DialogInterface.OnClickListener {
    /**
     * Labels shown in the dialog; onClick indexes this array with the tapped position, so its
     * order must match the dialog's items.
     */
    public final CharSequence[] items;
    public final AddLessonActivity activity;

    public ImagePickerDialogListener(AddLessonActivity activity, CharSequence[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The match is by text, not by position, so a label equal to neither resource string
        // leaves the tap without effect.
        if (items[which].equals(activity.getResources().getString(R.string.from_camera))) {
            // 0 is PackageManager.PERMISSION_GRANTED; otherwise the CAMERA permission is requested
            // and this tap opens nothing.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == 0) {
                // 0 is ConnectionResult.SUCCESS; any other status shows the error dialog instead
                // of launching the camera.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0)
                    AddLessonActivity.showPlayServicesErrorDialog(activity);
                else activity.launchCamera();
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 8);
        } else if (items[which].equals(activity.getResources().getString(R.string.from_gallery))) {
            // The gallery path checks WRITE_EXTERNAL_STORAGE, not the camera permission, and
            // requests it when it is missing.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0)
                    AddLessonActivity.showPlayServicesErrorDialog(activity);
                else {
                    try {
                        // The chosen image is returned to the activity's result callback under
                        // request code 1889; if no app handles ACTION_PICK, the exception is
                        // caught and nothing opens.
                        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1889);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            } else
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
        }
    }
}
