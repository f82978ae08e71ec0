package com.zaltatro.android.mv.util;

import com.zaltatro.common.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and counts as the video and album lists show them: a date as 今天, 昨天 or yyyy-MM-dd, a count
 * in 万 from ten thousand up. Subclasses may word the dates their own way.
 */
public class DateTextFormatter {
    private static final long DAY_MILLIS = 86400000L;
    private static DateTextFormatter instance;

    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static synchronized DateTextFormatter getInstance() {
        if (instance == null) {
            instance = new DateTextFormatter();
        }
        return instance;
    }

    public static String formatCount(int count) {
        return StringUtils.formatCount(count, true);
    }

    /** The text (in pattern) as a date to show; the text itself when it is no date. */
    public String formatDate(String text, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            return getRelativeDateText(date.getTime(), text);
        } catch (ParseException | NullPointerException e) {
            return text;
        }
    }

    /** 今天 or 昨天 for those days, else the date. */
    protected String getRelativeDateText(long time, String str) {
        try {
            long today = dateFormat.parse(dateFormat.format(System.currentTimeMillis())).getTime();
            if (time >= today && time < today + DAY_MILLIS) {
                return "今天";
            }
            if (time >= today - DAY_MILLIS && time < today) {
                return "昨天";
            }
        } catch (ParseException e) {
            // fall back to the date
        }
        return getDateText(time, new Date(time));
    }

    protected String getDateText(long time, Date date) {
        return dateFormat.format(date);
    }
}
