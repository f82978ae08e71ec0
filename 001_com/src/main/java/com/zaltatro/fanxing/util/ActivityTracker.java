/*
 * Eagerly created singleton that records registered activities as weak references, so the list
 * never keeps an activity alive by itself; a main-thread handler is created along with it.
 */
package com.zaltatro.fanxing.util;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.common.base.AbsFrameworkActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityTracker {
    private static volatile ActivityTracker INSTANCE = new ActivityTracker();
    private ArrayList<WeakReference<AbsFrameworkActivity>> activityRefs;
    private Handler mainHandler;

    private ActivityTracker() {
        this.activityRefs = new ArrayList<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Null is ignored. Registering the same activity twice adds two entries.
     */
    public void register(AbsFrameworkActivity activity) {
        if (activity != null) {
            this.activityRefs.add(new WeakReference<>(activity));
        }
    }
}
