package com.zaltatro.android.app.userfeedback.history.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether feedback was sent from this device, so the feedback page can offer the
 * "my feedback" history entry. Kept in the app's preferences, so it outlives the process.
 */
public class FeedbackHistoryManager {
    private static final String PREFS = "feedback_history";
    private static final String KEY_HAS_HISTORY = "has_history";

    private static volatile FeedbackHistoryManager instance;
    private final SharedPreferences prefs;

    private FeedbackHistoryManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static FeedbackHistoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackHistoryManager.class) {
                if (instance == null) {
                    instance = new FeedbackHistoryManager(context);
                }
            }
        }
        return instance;
    }

    /** Whether any feedback was sent from here; never null. */
    public Boolean hasHistory() {
        return prefs.getBoolean(KEY_HAS_HISTORY, false);
    }

    /** Records that a feedback was accepted by the server. */
    public void markSent() {
        prefs.edit().putBoolean(KEY_HAS_HISTORY, true).apply();
    }
}
