/*
 * Holds one static check of the device's API level against KITKAT_WATCH.
 */
package com.zaltatro.fanxing.util2;

import android.os.Build;

/**
 * 判断可用版本
 */
public class AndroidVersion {
    /**
     * 是否在 API 20（Android 4.4W）及以上
     */
    public static boolean isKitKatWatchOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }
}
