/*
 * Rate-limits calls with one static timestamp shared by all callers. A call passes, and resets the
 * timestamp, only once threshold milliseconds have elapsed since the last passing call.
 */
package com.zaltatro.hw.app.util;

/**
 * 节流閥
 */
public class ThrottleUtils {

    private static long lastCallTime;

    public static boolean isThrottled(long threshold) {
        boolean isThrottled;
        long nowCent = System.currentTimeMillis();
        long passedTime = nowCent - lastCallTime;
        isThrottled = passedTime < threshold;
        if (!isThrottled) {
            lastCallTime = System.currentTimeMillis();
        }
        return isThrottled;
    }
}
