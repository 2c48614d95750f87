/*
 * Checks permission requests, then sends them to the activity's runtime permission API on Android
 * M and later. On older releases it posts a main-thread task that reports each permission's
 * current grant state, but only if the activity implements RequestPermissionsResultCallback;
 * otherwise nothing happens. The nested Api16Impl and Api23Impl classes are static pass-throughs
 * to Activity methods of those API levels.
 */
package app.compat;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;

import androidx.core.content.ContextCompat;
import text.TextConcat;

public final class ActivityCompat extends ContextCompat {
    public static final int DEFAULT_VALUE;

    static {
        // Set once in the static initializer; the value is 0.
        DEFAULT_VALUE = 0;
    }

    public static final class Api16Impl {
        public static void startActivityForResultCompat(Activity activity, Intent intent, int i, Bundle bundle) {
            activity.startActivityForResult(intent, i, bundle);
        }

        public static void startIntentSenderForResultCompat(Activity activity, IntentSender intentSender, int i, Intent intent, int i2, int i3, int i4, Bundle bundle) throws IntentSender.SendIntentException {
            activity.startIntentSenderForResult(intentSender, i, intent, i2, i3, i4, bundle);
        }

        public static void finishAffinityCompat(Activity activity) {
            activity.finishAffinity();
        }
    }

    public static final class Api23Impl {
        public static boolean shouldShowRationale(Activity activity, String str) {
            return activity.shouldShowRequestPermissionRationale(str);
        }

        public static void requestPermissionsFromActivity(Activity activity, String[] strArr, int i) {
            activity.requestPermissions(strArr, i);
        }

        /**
         * The argument must be a SharedElementCallback.OnSharedElementsReadyListener, or the cast
         * throws ClassCastException.
         */
        public static void notifySharedElementsReady(Object obj) {
            SharedElementCallback.OnSharedElementsReadyListener onSharedElementsReadyListener = (SharedElementCallback.OnSharedElementsReadyListener) obj;
            onSharedElementsReadyListener.onSharedElementsReady();
        }
    }

    public interface PendingRequestCallback {
        void onPendingRequest();
    }

    public interface RequestPermissionsResultCallback {
        void onRequestPermissionsResult(int i, String[] strArr, int[] iArr);
    }

    /**
     * Every entry must be non-null and non-empty, or IllegalArgumentException is thrown before any
     * request is made; for example, ["a", ""] throws and nothing is requested.
     */
    public static void requestPermissions(final Activity activity, final String[] strArr, final int i) {
        for (String str : strArr) {
            if (TextUtils.isEmpty(str)) {
                throw new IllegalArgumentException(
                        TextConcat.join(new StringBuilder("Permission request for permissions "),
                                Arrays.toString(strArr), " must not contain null or empty values"));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The activity hears about the pending request before the system permission request is
            // sent.
            if (activity instanceof PendingRequestCallback) {
                ((PendingRequestCallback) activity).onPendingRequest();
            }
            Api23Impl.requestPermissionsFromActivity(activity, strArr, i);
        } else if (activity instanceof RequestPermissionsResultCallback) {
            // before API 23 permissions are granted at install time, so only report their state
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    // Result slots line up with strArr by index, so iArr[k] is the state of
                    // strArr[k].
                    final int[] iArr = new int[strArr.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int length = strArr.length;
                    for (int i = 0; i < length; i++) {
                        // Each slot gets PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED
                        // for this app's package; the callback below then gets the caller's
                        // request code.
                        iArr[i] = packageManager.checkPermission(strArr[i], packageName);
                    }
                    ((RequestPermissionsResultCallback) activity).onRequestPermissionsResult(i, strArr, iArr);
                }
            });
        }
    }
}
