package com.zaltatro.common.msgcenter.utils;

import com.zaltatro.common.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day checks and the times shown on messages. Message times (formatTime with flags, formatDefaultTime,
 * parseTime) are in seconds, as the messages carry them; the day checks take milliseconds.
 */
public class DateCheckUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean isToday(long millis) {
        return dayOffset(millis) == 0;
    }

    public static boolean isYesterday(long millis) {
        return dayOffset(millis) == -1;
    }

    public static boolean isThisYear(long millis) {
        return calendar(millis).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Whole calendar days from fromMillis to toMillis (negative when toMillis is earlier). */
    public static int daysBetween(long fromMillis, long toMillis) {
        return (int) ((startOfDay(toMillis) - startOfDay(fromMillis)) / DAY_MILLIS);
    }

    public static int getDaysBetween(long fromMillis, long toMillis) {
        return daysBetween(fromMillis, toMillis);
    }

    /** Calendar days between two times, whichever comes first. */
    public static int getDayDiff(long millis1, long millis2) {
        return Math.abs(daysBetween(millis1, millis2));
    }

    /** A time in milliseconds with the pattern. */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * A message time (seconds): today as HH:mm (or 今天 without showTime), yesterday as 昨天 (with the
     * time when showTime), earlier this year as MM-dd, before that yyyy-MM-dd; with showYearTime the
     * older dates carry the time too.
     */
    public static String formatTime(long seconds, boolean showTime, boolean showYearTime) {
        long millis = seconds * 1000;
        String time = formatTime(millis, "HH:mm");
        if (isToday(millis)) {
            return showTime ? time : "今天";
        }
        if (isYesterday(millis)) {
            return showTime ? "昨天 " + time : "昨天";
        }
        String date = formatTime(millis, isThisYear(millis) ? "MM-dd" : "yyyy-MM-dd");
        return showYearTime ? date + " " + time : date;
    }

    /** A message time (seconds) as formatTime shows it with the time of day. */
    public static String formatDefaultTime(long seconds) {
        return formatTime(seconds, true, false);
    }

    /** A "yyyy-MM-dd HH:mm:ss" text as a message time in seconds; 0 when it is no date. */
    public static long parseTime(String text) {
        return DateFormatUtils.parseTime(text) / 1000;
    }

    private static int dayOffset(long millis) {
        return daysBetween(System.currentTimeMillis(), millis);
    }

    private static long startOfDay(long millis) {
        Calendar c = calendar(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }
}
