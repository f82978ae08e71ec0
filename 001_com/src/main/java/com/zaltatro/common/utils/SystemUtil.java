package com.zaltatro.common.utils;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * System bar helpers for pages that draw under the status bar.
 */
public class SystemUtil {

    private SystemUtil() {
    }

    /**
     * Lays the activity's content out against the status bar again (a page that drew under it
     * came or went), so the page on top gets the bar's insets anew.
     */
    public static void refreshStatusBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        ViewCompat.requestApplyInsets(decor);
    }
}
