package com.zaltatro.android.app.userfeedback.history.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when something was sent, by key, for a given number of seconds: once that time has
 * passed the entry reads as absent. Kept in the app's preferences, so it outlives the process.
 */
public class SendTimeHistory {
    private static volatile SendTimeHistory instance;
    private final SharedPreferences prefs;

    private SendTimeHistory(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("send_time_history", Context.MODE_PRIVATE);
    }

    public static SendTimeHistory getInstance(Context context) {
        if (instance == null) {
            synchronized (SendTimeHistory.class) {
                if (instance == null) {
                    instance = new SendTimeHistory(context);
                }
            }
        }
        return instance;
    }

    /** Stores the value under key until lifeSeconds from now. */
    public void put(String key, long value, int lifeSeconds) {
        long expireAt = System.currentTimeMillis() + lifeSeconds * 1000L;
        prefs.edit().putString(key, expireAt + ":" + value).apply();
    }

    /** The stored value, or null when there is none or it has expired (an expired entry is dropped). */
    public String get(String key) {
        String entry = prefs.getString(key, null);
        if (entry == null) {
            return null;
        }
        int split = entry.indexOf(':');
        try {
            if (split > 0 && Long.parseLong(entry.substring(0, split)) > System.currentTimeMillis()) {
                return entry.substring(split + 1);
            }
        } catch (NumberFormatException e) {
            // An unreadable entry counts as expired.
        }
        prefs.edit().remove(key).apply();
        return null;
    }
}
