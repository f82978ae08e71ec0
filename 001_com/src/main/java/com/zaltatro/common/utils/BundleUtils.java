/*
 * Returns a positive id stored under a key as either a long or an int, and 0 in every other case.
 */
package com.zaltatro.common.utils;

import android.os.Bundle;

/**
 * Bundle的帮助类。
 */
public class BundleUtils {

    public static long getLongOrInt(Bundle bundle, String key) {
        if (bundle != null && bundle.containsKey(key)) {
            long songId = bundle.getLong(key);
            if (songId > 0) {
                return songId;
            }
            // getLong yields 0 when the value was stored as an int, so this second read recovers
            // it.
            long songId2 = bundle.getInt(key);
            if (songId2 > 0) {
                return songId2;
            }
        }
        return 0;
    }
}
