/*
 * Shortens counts for display by dividing by 10,000 or 100,000,000; only formatNumberWithSuffix
 * appends a unit, and the caller supplies it. formatCount and formatCountDecimal produce the same
 * strings by truncating to one decimal. formatCountWithUnit rounds through roundOneDecimal, and
 * formatNumberWithSuffix truncates with DecimalFormat.
 */
package com.zaltatro.android.netmusic.bills.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberFormatUtils {
    /**
     * @return 超过1亿的视为亿，超过1万的视为W
     */
    public static String formatCount(long number) {
        String str;
        if (number >= 100000000) {
            // Long division by 10,000,000 truncates before floor, so 123,456,789 becomes 12 and
            // then "1.2". The double's text always keeps a decimal point, so 100,000,000 gives
            // "1.0".
            double num = ((Math.floor(number / (10000L * 1000L)) / 10.0));
            if (num > 1000) {
                str = ((long) num) + "";
            } else {
                str = num + "";
            }
        } else if (number >= 10000) {
            // 123,456 becomes 123 and then "12.3". Above 1000 the decimal is cut off: 12,345,678
            // gives 1234.5, printed as "1234".
            double num = ((Math.floor(number / 1000L) / 10.0));
            if (num > 1000) {
                str = ((int) num) + "";
            } else {
                str = num + "";
            }
        } else {
            if (number > 0) {
                str = number + "";
            } else {
                str = 0 + "";
            }
        }

        return str;
    }

    /**
     * @return 超过1亿的视为亿，超过1万的视为W
     */
    public static String formatCountDecimal(long number) {
        String str;
        if (number >= 100000000) {
            double num = ((Math.floor(number / (10000L * 1000L)) / 10.0));
            if (num > 1000) {
                str = "" + ((long) num);
            } else {
                str = "" + num;
            }
        } else if (number >= 10000) {
            double num = ((Math.floor(number / 1000L) / 10.0));
            if (num > 1000) {
                str = "" + ((int) num);
            } else {
                str = "" + num;
            }
        } else {
            if (number > 0) {
                str = "" + number;
            } else {
                str = "" + 0;
            }
        }

        return str;
    }

    /**
     * 数字换算成带【1万】【1亿】这样单位，小于1万直接用数字，单位为 ""
     */
    public static String formatCountWithUnit(long number) {
        String str;
        if (number < 10000 && number >= 0) {
            str = String.valueOf(number);
        } else if (number < 100000000) {
            // Rounds half up to one decimal, so 19,960 gives 1.996 and then "2.0"; appending the
            // empty string does not change the text.
            str = String.valueOf(roundOneDecimal(number / 10000.0)) + "";
        } else {
            str = String.valueOf(roundOneDecimal(number / 1e8)) + "";
        }

        return str;
    }

    public static double roundOneDecimal(double d) {
        return Math.round(d * 10) / 10.0;
    }

    public static String formatNumber(int number) {
        return formatNumberWithSuffix(number, "");
    }

    public static String formatNumberWithSuffix(int number, String suffix) {
        // Negative inputs are clamped to 0, so they print "0" with no suffix.
        if (number <= 0) {
            number = 0;
        }
        StringBuilder sb = new StringBuilder();
        if (number < 10000 && number >= 0) {
            sb.append(number);
        } else {
            // The pattern #.# drops a trailing zero and RoundingMode.DOWN truncates: 15,678 gives
            // "1.5" plus the suffix, and 20,000 gives "2".
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.DOWN);
            sb.append(df.format(number / 10000.0)).append(suffix);
        }

        return sb.toString();
    }
}
