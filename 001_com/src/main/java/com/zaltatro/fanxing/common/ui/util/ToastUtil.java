package com.zaltatro.fanxing.common.ui.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new toast or cancel() takes down the one shown before.
 */
public class ToastUtil {

    private static Toast current;

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        cancel();
        current = Toast.makeText(context.getApplicationContext(), resId, duration);
        current.show();
    }

    public static void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
