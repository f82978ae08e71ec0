package com.zaltatro.android.app.playbar;

/**
 * The angle of the playing bar's rotating cover, shared by every bar so that a new one goes on
 * from where the last stopped, and whether a rotation animation is running.
 */
public class PlaybarRotation {

    private static volatile float angle;
    private static volatile boolean animating;

    public static float getAngle() {
        return angle;
    }

    public static void setAngle(float angle) {
        PlaybarRotation.angle = angle;
    }

    public static void setAnimating(boolean animating) {
        PlaybarRotation.animating = animating;
    }
}
