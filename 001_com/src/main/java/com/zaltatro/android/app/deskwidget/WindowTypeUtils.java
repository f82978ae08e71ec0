/*
 * Chooses the WindowManager layout type for floating overlay windows from the Android version and
 * from whether OSType reports a supported system, and logs each choice.
 */
package com.zaltatro.android.app.deskwidget;

import android.os.Build;
import android.view.WindowManager;

import com.zaltatro.android.lyric.utils.LyricLogger;
import com.zaltatro.android.lyric.utils.OSType;

public class WindowTypeUtils {
    public static int getWindowType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LyricLogger.log("WindowTypeUtils blow kitkat set TYPE_PHONE");
            return WindowManager.LayoutParams.TYPE_PHONE;
        } else if (OSType.isSupportedOsType()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LyricLogger.log("WindowTypeUtils in our range after O set TYPE_APPLICATION_OVERLAY");
                return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LyricLogger.log("WindowTypeUtils in our range before O set TYPE_SYSTEM_ALERT");
                return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        } else {
            // Unsupported systems on KitKat or later fall back to TYPE_TOAST whatever their
            // version.
            LyricLogger.log("WindowTypeUtils not in range set TYPE_TOAST");
            return WindowManager.LayoutParams.TYPE_TOAST;
        }
    }
}
