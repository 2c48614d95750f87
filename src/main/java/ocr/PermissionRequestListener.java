package ocr;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * The OK of the camera permission rationale: asks for the permissions again (request 2).
 */
public class PermissionRequestListener implements View.OnClickListener {
    public final Activity activity;
    public final String[] permissions;

    public PermissionRequestListener(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }
}
