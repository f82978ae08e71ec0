package com.zaltatro.ringtone.util;

import java.util.Locale;

/**
 * Short texts for the counters of the ringtone lists: below 10 000 the number itself, then in
 * 万 (10^4) and 亿 (10^8) with one decimal, e.g. 12 345 gives "1.2万". Negative counts show "0".
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(long count) {
        if (count <= 0) {
            return "0";
        }
        if (count < 10000L) {
            return String.valueOf(count);
        }
        if (count < 100000000L) {
            return trim(String.format(Locale.US, "%.1f", count / 10000.0)) + "万";
        }
        return trim(String.format(Locale.US, "%.1f", count / 100000000.0)) + "亿";
    }

    private static String trim(String number) {
        return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
    }
}
