/*
 * Thin static wrappers for app-op and system-service calls that exist from API level 23; callers
 * should reach them only on devices at that level or above. noteProxyOpNoThrow reports a mode
 * value rather than throwing when the op is denied.
 */
package compat;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * The API 23 app-op calls.
 */
public final class AppOpsApi23 {
    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }

    public static int noteProxyOpNoThrow(AppOpsManager appOpsManager, String op, String packageName) {
        return appOpsManager.noteProxyOpNoThrow(op, packageName);
    }
}
