package com.zaltatro.fanxing.helper.click;

import android.os.SystemClock;

/**
 * Tells a tap that follows the previous one within the given interval.
 */
public class FastClickChecker {
    private static long lastClickTime;

    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime > 0 && now - lastClickTime < intervalMillis;
        lastClickTime = now;
        return fast;
    }
}
