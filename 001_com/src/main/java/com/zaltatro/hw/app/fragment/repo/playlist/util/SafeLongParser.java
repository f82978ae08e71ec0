/*
 * Parses a decimal long, returning 0 for null, empty or unparseable text, so a failure looks the
 * same as a real zero.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.util;

import android.text.TextUtils;

public class SafeLongParser {

    public static long parseLong(String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                return 0;
            }
            return Long.parseLong(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
