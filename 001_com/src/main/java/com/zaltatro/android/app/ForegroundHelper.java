/*
 * Keeps a weak reference to the latest resumed activity and a list of listeners, and delivers
 * foreground and background switches to them. AppForegroundTracker drives it by calling
 * resumeFromBackground and stopFromForeground.
 */
package com.zaltatro.android.app;

import android.app.Activity;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ForegroundHelper {

    /**
     * Declared volatile for the double-checked locking in getInstance.
     */
    private static volatile ForegroundHelper instance;

    public interface ForegroundListener {
        void onResumeFromBackground();
        void onStopFromForeground();
    }


    /**
     * Held weakly so the helper does not keep a finished activity from being collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set to null by clear(); after that, notify and remove calls do nothing.
     */
    private List<ForegroundListener> listeners = new ArrayList<>();


    private ForegroundHelper() {

    }

    /**
     * Checks outside the lock for speed, then again inside it so two threads cannot both create an
     * instance.
     */
    public static ForegroundHelper getInstance() {
        if (instance == null) {
            synchronized (ForegroundHelper.class) {
                if (instance == null) {
                    instance = new ForegroundHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The previous reference is cleared first, so only the newest activity is held.
     */
    public void setActivity(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * After this, the next getInstance builds a fresh helper with an empty listener list.
     */
    public static void release() {
        if (instance != null) {
            instance.clear();
        }
        instance = null;
    }

    public void clear() {

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    public void resumeFromBackground() {
        if (DebugLog.enabled) {
            DebugLog.log("ForegroundHelper", "resumeFromBackground");
        }

        if (listeners != null) {
            // Delivers in list order and skips null entries.
            for (ForegroundListener fl : listeners) {
                if (fl != null) {
                    fl.onResumeFromBackground();
                }
            }
        }
    }

    public void stopFromForeground() {
        if (DebugLog.enabled) {
            DebugLog.log("ForegroundHelper", "stopFromForeground");
        }

        if (listeners != null) {
            for (ForegroundListener fl : listeners) {
                if (fl != null) {
                    if (DebugLog.enabled) {
                        DebugLog.log("ForegroundHelper", "stopFromForeground: " + fl.toString());
                    }
                    fl.onStopFromForeground();
                }
            }
        }
    }

    /**
     * Removes only the first entry equal to l, and does nothing once clear() has run.
     */
    public void removeListener(ForegroundListener l) {
        if (listeners != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }
}
