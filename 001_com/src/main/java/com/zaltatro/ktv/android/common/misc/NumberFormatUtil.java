/*
 * Formats counts for display: below 10,000 as the plain number, below 100,000,000 in units of 万
 * with exactly one decimal, and above that in whole units of 亿.
 */
package com.zaltatro.ktv.android.common.misc;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 数字格式化通用工具类
 */
public class NumberFormatUtil {
    /**
     * 数字格式化，超过一亿的用亿<br/>
     * 超过一万用万 单位
     */
    public static String formatCount(long count) {
        if (count < 10000)
            return String.valueOf(count);

        if (count < 100000000) {
            // Uses the default locale's number format, so grouping and the decimal mark follow the
            // device. Example: 12,345 gives "1.2万" in a locale that uses '.'.
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
            format.setMaximumFractionDigits(1);
            format.setMinimumFractionDigits(1);
            return format.format((float) count / 10000f) + "万";
        }

        // Integer division truncates: 150,000,000 gives "1亿" and 250,000,000 gives "2亿".
        count /= 100000000;
        return count + "亿";
    }
}
