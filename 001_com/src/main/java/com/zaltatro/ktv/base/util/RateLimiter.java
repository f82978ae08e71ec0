package com.zaltatro.ktv.base.util;

import android.os.SystemClock;

/**
 * Guards an action against repeats: a call that comes within the given interval of the last call
 * that was let through counts as too frequent.
 */
public class RateLimiter {
    private static long lastTime;

    /** True when the last accepted call was less than intervalMs ago; otherwise this call is accepted. */
    public static synchronized boolean isTooFrequent(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastTime != 0 && now - lastTime < intervalMs) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
