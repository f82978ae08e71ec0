package com.zaltatro.common.utils;

/**
 * Time values of requests.
 */
public class TimeUtil {

    /** The moment a request starts, in seconds of the wall clock. */
    public static int getStartTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }
}
