package com.zaltatro.ringtone.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.zaltatro.common.utils.DisplayUtils;

import java.util.Locale;

/**
 * Toasts and small text helpers of the ringtone screens. Toasts may be requested from worker
 * threads; they are then posted to the main thread.
 */
public final class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Empty texts and a null context show nothing. The application context is used so a toast
     * requested by a closing screen does not keep it alive.
     */
    public static void show(Context context, final CharSequence text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, duration).show();
                }
            });
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return DisplayUtils.isNetworkAvailable(context);
    }

    /**
     * Colours every occurrence of keyword in text, ignoring case. color is either "#RRGGBB" /
     * "#AARRGGBB" or a colour int written in decimal (String.valueOf of a colour); an unreadable
     * colour leaves the text plain, as do a null or empty keyword. A null text gives "".
     */
    public static CharSequence highlightKeyword(String text, String color, String keyword) {
        if (text == null) {
            return "";
        }
        int value;
        try {
            value = color.startsWith("#") ? Color.parseColor(color) : (int) Long.parseLong(color.trim());
        } catch (RuntimeException e) {
            return text;
        }
        return highlightKeyword(text, value, keyword);
    }

    /** As above with a colour int. */
    public static CharSequence highlightKeyword(String text, int color, String keyword) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int from = lowerText.indexOf(lowerKey);
        while (from >= 0) {
            int end = from + lowerKey.length();
            span.setSpan(new ForegroundColorSpan(color), from, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = lowerText.indexOf(lowerKey, end);
        }
        return span;
    }
}
