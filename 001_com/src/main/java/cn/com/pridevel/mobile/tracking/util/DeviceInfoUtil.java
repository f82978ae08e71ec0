package cn.com.pridevel.mobile.tracking.util;

import android.content.Context;
import android.os.Build;

/**
 * Device facts for the tracking module.
 */
public class DeviceInfoUtil {

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** How many signs of an emulator the build shows; 0 on a real device. */
    public static int isEmulator(Context context) {
        int signs = 0;
        if (Build.FINGERPRINT != null && (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown"))) {
            signs++;
        }
        if (Build.MODEL != null && (Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for"))) {
            signs++;
        }
        if (Build.BRAND != null && Build.BRAND.startsWith("generic") && Build.DEVICE != null && Build.DEVICE.startsWith("generic")) {
            signs++;
        }
        if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
            signs++;
        }
        return signs;
    }
}
