package com.zaltatro.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Switches the status bar of a page between dark icons (light mode, for light backgrounds) and the
 * default light icons.
 */
public class StatusBarUtils {

    /** Dark status bar icons; false where the system cannot draw them (before Android 6.0). */
    public static boolean enableLightStatusBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /** Back to the default light status bar icons. */
    public static void disableLightStatusBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
