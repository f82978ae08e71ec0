/*
 * Holds upload progress values in static volatile fields; reset returns them to phase 2, zero
 * progress and time, and status -1.
 */
package com.zaltatro.android.musiccloud.upload;

public class UploadStateHolder {
    private static volatile int phase;
    private static volatile int progress;
    private static volatile long lastTime;
    public static volatile int status = -1;

    public static void reset() {
        phase = 2;
        progress = 0;
        lastTime = 0L;
        status = -1;
    }
}
