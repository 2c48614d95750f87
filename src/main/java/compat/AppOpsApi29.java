/*
 * Thin static wrappers for API 29 app-op calls: fetching the AppOpsManager, checking an op for a
 * uid and package without throwing, and reading the package name the context uses for app ops.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * The API 29 app-op calls.
 */
public final class AppOpsApi29 {
    public static AppOpsManager getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    public static int checkOpNoThrow(AppOpsManager appOpsManager, String op, int uid, String packageName) {
        return appOpsManager.checkOpNoThrow(op, uid, packageName);
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }
}
