package com.zaltatro.framework.statistics.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.concurrent.TimeUnit;

/**
 * Follows the user's sessions: refresh marks activity, and a pause of over 30 minutes starts a
 * new session. Within a session it adds up the time music plays and counts shares. update keeps
 * the day of the first start, from which getDaysSinceFirstStart counts.
 */
public final class SessionTracker {

    private static final long SESSION_GAP_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private static final String PREFS_NAME = "session_tracker";
    private static final String KEY_FIRST_START = "first_start_millis";

    private static long sessionStart;
    private static long lastActive;
    private static long playStart = -1;
    private static long playedMillis;
    private static int shareCount;

    private SessionTracker() {
    }

    /** The user is active now; after a long pause this starts a new session. */
    public static synchronized void refresh() {
        long now = System.currentTimeMillis();
        if (sessionStart == 0 || now - lastActive > SESSION_GAP_MILLIS) {
            sessionStart = now;
            playedMillis = 0;
            shareCount = 0;
            if (playStart >= 0) {
                playStart = now;
            }
        }
        lastActive = now;
    }

    /** Keeps the time of the first start (once) and marks the user active. */
    public static void update() {
        SharedPreferences prefs = prefs();
        if (prefs != null && !prefs.contains(KEY_FIRST_START)) {
            prefs.edit().putLong(KEY_FIRST_START, System.currentTimeMillis()).apply();
        }
        refresh();
    }

    /** Whole days since the first start (0 on that day, and before update has run). */
    public static long getDaysSinceFirstStart() {
        SharedPreferences prefs = prefs();
        long first = prefs == null ? 0 : prefs.getLong(KEY_FIRST_START, 0);
        if (first <= 0) {
            return 0;
        }
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - first);
    }

    public static synchronized void onPlay() {
        refresh();
        if (playStart < 0) {
            playStart = System.currentTimeMillis();
        }
    }

    public static synchronized void onPlayPause() {
        if (playStart >= 0) {
            playedMillis += System.currentTimeMillis() - playStart;
            playStart = -1;
        }
    }

    /** The song ended: its play time is added to the session. */
    public static void flush() {
        onPlayPause();
    }

    public static synchronized void recordShareEvent() {
        refresh();
        shareCount++;
    }

    private static SharedPreferences prefs() {
        Context context = KGCommonApplication.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
