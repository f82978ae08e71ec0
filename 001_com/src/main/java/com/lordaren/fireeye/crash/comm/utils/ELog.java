/*
 * Sends formatted log lines to Android's logcat, but only while the global switch is on. Every
 * public method funnels into one private print, which formats the message and picks the logcat
 * priority and tag from a level code. Throwables are turned into text first and then logged the
 * same way.
 */
package com.lordaren.fireeye.crash.comm.utils;

import android.util.Log;

import java.util.Locale;

public class ELog {
    public static String TAG = "FireEyeEup";
    public static String USER_TAG = "UserFireEyeEup";
    public static final int INFO_LEVEL = 0;
    public static final int DEBUG_LEVEL = 1;
    public static final int WARN_LEVEL = 2;
    public static final int ERROR_LEVEL = 3;
    public static final int USER_INFO_LEVEL = 5;
    /**
     * Global gate for all output. While false, each public method returns false and never formats,
     * so disabled logging costs almost nothing.
     */
    public static boolean isEnable = false;

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // With no arguments the text is returned untouched, so a message with a stray '%' and no
        // args does not throw a format exception.
        if (args == null || args.length == 0) {
            return format;
        }
        // Locale.US fixes number formatting, so for example %.1f of 1.5 prints "1.5" and never
        // "1,5".
        return String.format(Locale.US, format, args);
    }

    /**
     * Returns true only when logging is enabled and the level is one of the five known codes. Any
     * other level is dropped and returns false.
     */
    private static boolean print(int level, String vstr, Object... args) {
        if (!isEnable) {
            return false;
        }
        String str = format(vstr, args);
        switch (level) {
            case INFO_LEVEL:
                Log.i(TAG, str);
                return true;
            case DEBUG_LEVEL:
                Log.d(TAG, str);
                return true;
            case WARN_LEVEL:
                Log.w(TAG, str);
                return true;
            case ERROR_LEVEL:
                Log.e(TAG, str);
                return true;
            // The user level is logged at info priority but under USER_TAG, which keeps it apart
            // from internal messages.
            case USER_INFO_LEVEL:
                Log.i(USER_TAG, str);
                return true;
            default:
                return false;
        }
    }

    private static boolean print(int level, Throwable vthrowable) {
        if (!isEnable) {
            return false;
        }
        String throwInfo = Utils.parseThrowable(vthrowable);
        // Passes the throwable text with no args, so it is logged as-is and any '%' in a stack
        // trace is harmless.
        return print(level, throwInfo);
    }

    public static boolean info(String format, Object... args) {
        return print(INFO_LEVEL, format, args);
    }

    public static boolean info(Class cls, String format, Object... args) {
        // Prefixes the class's simple name before formatting. For example info(Foo.class, "n=%d",
        // 3) becomes "[Foo] n=%d" and then "[Foo] n=3". The cls argument must not be null.
        String newFormat = String.format(Locale.US, "[%s] %s", cls.getSimpleName(), format);
        return print(INFO_LEVEL, newFormat, args);
    }

    public static boolean userInfo(String format, Object... args) {
        return print(USER_INFO_LEVEL, format, args);
    }

    public static boolean debug(String format, Object... args) {
        return print(DEBUG_LEVEL, format, args);
    }

    public static boolean debug(Class cls, String format, Object... args) {
        String newFormat = String.format(Locale.US, "[%s] %s", cls.getSimpleName(), format);
        return print(DEBUG_LEVEL, newFormat, args);
    }

    public static boolean warn(String format, Object... args) {
        return print(WARN_LEVEL, format, args);
    }

    public static boolean warn(Class cls, String format, Object... args) {
        String newFormat = String.format(Locale.US, "[%s] %s", cls.getSimpleName(), format);
        return print(WARN_LEVEL, newFormat, args);
    }

    public static boolean warn(Throwable throwable) {
        return print(WARN_LEVEL, throwable);
    }

    public static boolean error(String format, Object... args) {
        return print(ERROR_LEVEL, format, args);
    }

    public static boolean error(Class cls, String format, Object... args) {
        String newFormat = String.format(Locale.US, "[%s] %s", cls.getSimpleName(), format);
        return print(ERROR_LEVEL, newFormat, args);
    }

    public static boolean error(Throwable throwable) {
        return print(ERROR_LEVEL, throwable);
    }
}
