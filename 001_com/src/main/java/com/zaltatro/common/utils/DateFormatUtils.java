package com.zaltatro.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date and duration formatting. Patterns follow SimpleDateFormat; server times come as
 * "yyyy-MM-dd HH:mm:ss".
 */
public class DateFormatUtils {

	public static final String PATTERN_DATE = "yyyy-MM-dd";
	public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Seconds as "mm:ss", or "h:mm:ss" from one hour on. */
	public static String format(Context context, long seconds) {
		return formatSeconds(seconds);
	}

	/**
	 * A birthday "yyyy-MM-dd" as the age in whole years; "" when the text is no date or lies
	 * in the future.
	 */
	public static String format(String birthday) {
		Date date = parseDate(birthday, PATTERN_DATE);
		if (date == null) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age < 0 ? "" : String.valueOf(age);
	}

	public static String formatDate(Date date, String pattern) {
		return format(date, pattern);
	}

	/** Re-formats a "yyyy-MM-dd HH:mm:ss" text with pattern; the text itself when it is no date. */
	public static String formatDate(String dateTime, String pattern) {
		Date date = parseDate(dateTime, PATTERN_DATE_TIME);
		if (date == null) {
			date = parseDate(dateTime, PATTERN_DATE);
		}
		return date == null ? dateTime : format(date, pattern);
	}

	public static String formatMillis(long millis, String pattern) {
		return format(pattern, millis);
	}

	public static String formatDuration(Context context, long seconds) {
		return formatSeconds(seconds);
	}

	public static String formatTime(Context context, long seconds) {
		return formatSeconds(seconds);
	}

	/** A time stamp as "yyyy-MM-dd HH:mm:ss". */
	public static String formatTime(long millis) {
		return format(PATTERN_DATE_TIME, millis);
	}

	public static String formatSeconds(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/** A pace in milliseconds per kilometre as 5'30". */
	public static String formatPace(int paceMs) {
		int seconds = Math.max(paceMs, 0) / 1000;
		return String.format(Locale.US, "%d'%02d\"", seconds / 60, seconds % 60);
	}

	public static int getCalendarField(long millis, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(field);
	}

	public static String getCurrentDateTime() {
		return format(PATTERN_DATE_TIME, System.currentTimeMillis());
	}

	public static String getCurrentTimeString() {
		return getCurrentDateTime();
	}

	/** Today as "yyyyMMdd", for keys that change once a day. */
	public static String getDateKey() {
		return format("yyyyMMdd", System.currentTimeMillis());
	}

	public static String getToday() {
		return format(PATTERN_DATE, System.currentTimeMillis());
	}

	public static String getTodayDate() {
		return getToday();
	}

	/** Whole calendar days from start to end, for example yesterday to now gives 1. */
	public static int getDaysBetween(long start, long end) {
		return (int) Math.round((double) (startOfDay(end) - startOfDay(start)) / TimeUnit.DAYS.toMillis(1));
	}

	/** True when now lies between start and end, both included. */
	public static boolean isBetween(Date start, Date end) {
		if (start == null || end == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		return now >= start.getTime() && now <= end.getTime();
	}

	public static boolean isInDateRange(Date start, Date end) {
		return isBetween(start, end);
	}

	public static boolean isSameDay(long time) {
		return isSameDay(time, System.currentTimeMillis());
	}

	public static boolean isSameDay(long first, long second) {
		return startOfDay(first) == startOfDay(second);
	}

	/** Whether both times fall in the same calendar month of the same year. */
	public static boolean isSameMonth(long first, long second) {
		Calendar a = Calendar.getInstance();
		a.setTimeInMillis(first);
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(second);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
	}

	public static boolean isNotToday(long time) {
		return !isSameDay(time);
	}

	public static Date parse(String text, String pattern) {
		return parseDate(text, pattern);
	}

	/** Null when the text is empty or does not match the pattern. */
	public static Date parseDate(String text, String pattern) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Like parseDate, but text that does not match the pattern throws. */
	public static Date parseDateStrict(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
	}

	/** A "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text in milliseconds; 0 when it is no date. */
	public static long parseTime(String text) {
		Date date = parseDate(text, PATTERN_DATE_TIME);
		if (date == null) {
			date = parseDate(text, PATTERN_DATE);
		}
		return date == null ? 0 : date.getTime();
	}

	public static long parseTimeMillis(String text) {
		return parseTime(text);
	}

	public static long parseDateTime(String text) {
		return parseTime(text);
	}

	private static long startOfDay(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
