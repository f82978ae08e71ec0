package com.zaltatro.android.musiccircle.Utils;

/**
 * Simple timer.
 */

public class ThrottleTimer {

    private long lastTime = 0;

    private long intervalMillis = 500;

    public ThrottleTimer() {

    }

    public ThrottleTimer(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * Call this method to check if you should do some operation.
     * If the time between the last accepted call and now is not more than <code>intervalMillis</code>,
     * <code>false</code> is returned. Otherwise, the current time is recorded and <code>true</code> is returned.
     * @return whether the operation may be done now
     */
    public boolean tryAcquire() {
        long currentTime = System.currentTimeMillis();
        // The comparison is strict, so a call exactly intervalMillis after the last accepted one
        // is refused. Refused calls leave lastTime unchanged, so steady calls still pass once per
        // interval.
        boolean should = currentTime - lastTime > intervalMillis;
        if (should) {
            lastTime = currentTime;
        }
        return should;
    }

}
