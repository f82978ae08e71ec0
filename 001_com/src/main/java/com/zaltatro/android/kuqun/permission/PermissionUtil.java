/*
 * Asks PackageManager whether a named package, or this app's own package, holds a given
 * permission; it returns true only for PERMISSION_GRANTED.
 */
package com.zaltatro.android.kuqun.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {

    public static boolean checkPermission2(Context context, String permission, String packageName) {
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permission, packageName);
    }

    public static boolean hasOwnPermission(Context context, String permission) {
        return checkPermission2(context, permission, context.getPackageName());
    }
}
