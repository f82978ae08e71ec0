package com.zaltatro.android.app.player.comment.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the time of a comment ("yyyy-MM-dd HH:mm:ss" as the server sends it) the way a reader
 * counts it: just now, minutes or hours ago, yesterday, a day of this year, or a full date. A time
 * that does not parse is shown as it came.
 */
public class CommentTimeFormatter {

    private static final CommentTimeFormatter INSTANCE = new CommentTimeFormatter();

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    public static CommentTimeFormatter getInstance() {
        return INSTANCE;
    }

    /** The same text for a time in milliseconds. */
    public String format(long timeMillis) {
        return format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timeMillis)));
    }

    public String format(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        long now = System.currentTimeMillis();
        long passed = now - date.getTime();
        if (passed < MINUTE) {
            return "\u521a\u521a";
        }
        if (passed < HOUR) {
            return passed / MINUTE + "\u5206\u949f\u524d";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        if (passed < 24 * HOUR && then.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return passed / HOUR + "\u5c0f\u65f6\u524d";
        }
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "\u6628\u5929 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        }
        if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
