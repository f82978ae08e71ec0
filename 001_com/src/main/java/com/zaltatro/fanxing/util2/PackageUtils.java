/*
 * Compares two dotted names after dropping the last segment of each.
 */
package com.zaltatro.fanxing.util2;

import android.text.TextUtils;

public class PackageUtils {
    public static boolean isSamePackage(String pkg0, String pkg1)
    {
        if(TextUtils.isEmpty(pkg0) || TextUtils.isEmpty(pkg1))
        {
            return false;
        }
        int lastIndex0 = pkg0.lastIndexOf(".");
        int lastIndex1 = pkg1.lastIndexOf(".");
        // Example: com.a.b.X and com.a.b.Y both become com.a.b and match; a name without a dot, or
        // whose only dot is first, is compared whole.
        if(lastIndex0 > 0)
        {
            pkg0 = pkg0.substring(0, lastIndex0);
        }
        if(lastIndex1 > 0)
        {
            pkg1 = pkg1.substring(0, lastIndex1);
        }
        return pkg0.equals(pkg1);
    }
}
