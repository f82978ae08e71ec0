package com.zaltatro.common.utils;

/**
 * The timeout of the share code's requests.
 */
public class TimeoutUtils {

    /** Milliseconds; the request client's default of 15 seconds. */
    public static int getTimeout() {
        return 15000;
    }
}
