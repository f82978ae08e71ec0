package com.zaltatro.android.app.player.helper;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Turns the player's round cover: one endless rotation (a turn every 20 s) at a time, which
 * pauses and resumes where it stood. It also keeps whether the cover failed to load, which the
 * page reads to show the lyric animation instead.
 */
public class AvatarRotateHelper {

    private static final long TURN_DURATION = 20000L;

    private static ObjectAnimator rotator;
    private static View target;
    private static boolean loadFailed;

    /** Starts the view turning from where it stands, after delay ms; a rotation running before stops. */
    public static void startRotate(View view, long delay) {
        if (view == null) {
            return;
        }
        stopRotate();
        float from = view.getRotation() % 360f;
        rotator = ObjectAnimator.ofFloat(view, "rotation", from, from + 360f);
        rotator.setDuration(TURN_DURATION);
        rotator.setInterpolator(new LinearInterpolator());
        rotator.setRepeatCount(ValueAnimator.INFINITE);
        rotator.setStartDelay(delay);
        target = view;
        rotator.start();
    }

    public static void pauseRotate() {
        if (rotator != null && rotator.isRunning()) {
            rotator.pause();
        }
    }

    /** Goes on with the view's paused rotation, or starts one when the view has none. */
    public static void resumeRotate(View view) {
        if (rotator != null && target == view) {
            if (rotator.isPaused()) {
                rotator.resume();
            } else if (!rotator.isStarted()) {
                rotator.start();
            }
        } else {
            startRotate(view, 0L);
        }
    }

    /** Whether the view's rotation stands paused. */
    public static boolean isPaused(View view) {
        return rotator != null && target == view && rotator.isPaused();
    }

    private static void stopRotate() {
        if (rotator != null) {
            rotator.cancel();
            rotator = null;
        }
        target = null;
    }

    public static void setLoadFailed(boolean failed) {
        loadFailed = failed;
    }

    public static boolean isLoadFailed() {
        return loadFailed;
    }
}
