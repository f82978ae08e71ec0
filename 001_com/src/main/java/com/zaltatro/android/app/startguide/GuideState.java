/*
 * Holds one shared set of guide values, a banner id, a content id and a mode, created on the first
 * getInstance call.
 */
package com.zaltatro.android.app.startguide;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class GuideState  {

    private static GuideState instance;
    private int bannerId = 0;
    private int contentId = 0;
    private int mode = 0;

    public static GuideState getInstance() {
        if (instance == null) {
            instance = new GuideState();
        }
        return instance;
    }

    /**
     * Drops the shared instance, so the next getInstance returns a fresh object with all values at
     * zero.
     */
    public void reset() {
        instance = null;
    }

    public void setState(int bannerId, int contentId, int mode) {
        this.bannerId = bannerId;
        this.contentId = contentId;
        this.mode = mode;
    }

    public boolean isReady() {
        // Ready once both ids are non-zero; mode plays no part.
        return bannerId != 0 && contentId != 0;
    }
}
