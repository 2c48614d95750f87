/*
 * Acts on the choice made in the main screen's image source dialog. The chosen item's text is
 * compared with the camera, gallery and live camera strings. Camera and gallery each check a
 * runtime permission and then Google Play services before launching the capture or a gallery pick,
 * while live camera opens OcrCaptureActivity directly. A missing permission is requested with code
 * 8 for the camera or 9 for storage, and that code identifies the request when the activity
 * receives the result.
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

import com.ixlatra.malayalambengalitranslator.MainActivity;
import com.ixlatra.malayalambengalitranslator.R;
import com.ixlatra.malayalambengalitranslator.ocrreader.OcrCaptureActivity;

public final class MainImageSourceDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final CharSequence[] sequences;

    public MainImageSourceDialogListener(MainActivity activity, CharSequence[] sequences) {
        this.activity = activity;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Matching is by label text rather than index, so an item whose text equals none of the
        // three strings does nothing.
        if (sequences[which].equals(activity.getResources().getString(R.string.from_camera))) {
            boolean result = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            // When the permission is granted, any Play services result other than 0, which is
            // ConnectionResult.SUCCESS, shows an error dialog instead of launching.
            if (result) {
                // Google play service is installed at user's phone or not
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0) {
                    MainActivity.showPlayServicesErrorDialog(activity);
                } else {
                    // The camera is launched only when both the permission and Play services are
                    // available.
                    activity.launchCamera();
                }
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(
                        activity, new String[] {Manifest.permission.CAMERA}, 8);
            }
        } else if (sequences[which].equals(activity.getResources().getString(R.string.from_gallery))) {
            // Gallery access is gated on WRITE_EXTERNAL_STORAGE, and the gallery path goes through
            // the same Play services check as the camera path.
            boolean result = ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (result) {
                // Google play service is installed at user's phone or not
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext()) != 0) {
                    MainActivity.showPlayServicesErrorDialog(activity);
                } else {
                    launchPhotoFromGallery();
                }
            } else {
                // Request the permission
                ActivityCompat.requestPermissions(
                        activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
            }
        } else if (sequences[which].equals(activity.getResources().getString(R.string.from_live_camera))) {
            // The live reader asks for the camera permission itself.
            activity.startActivity(new Intent(activity, OcrCaptureActivity.class));
        }
    }

    /**
     * Launches a gallery so user can choose a photo from there.
     */
    private void launchPhotoFromGallery() {
        // If no app can handle the pick, the ActivityNotFoundException is swallowed, and the tap
        // has no visible effect.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The picked image comes back to the activity's onActivityResult under request code
            // 1889.
            activity.startActivityForResult(intent, 1889);
        } catch (ActivityNotFoundException e) {
            // Do nothing
        }
    }
}
