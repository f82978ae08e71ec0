// Stand-in for the QMethod privacy-monitor SDK (not served by a registry): the SDK's key-value store, kept in the app's preferences once PMonitor.init has given it the app.
package com.tencent.qmethod.monitor.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qmethod.monitor.PMonitor;

public final class StorageUtil {
    private static final String PREFS = "qmethod_monitor";

    private StorageUtil() {
    }

    private static SharedPreferences prefs() {
        Context context = PMonitor.getConfig().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getLongOrZero(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? 0L : prefs.getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static String getStringOrNull(String key) {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(key, null);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
