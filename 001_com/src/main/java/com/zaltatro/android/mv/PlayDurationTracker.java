/*
 * Adds up play time over start and stop intervals using SystemClock.elapsedRealtime, which is not
 * affected by wall-clock changes. markStart opens an interval, and accumulatePlayDuration adds it
 * to the total and closes it. reset and restart clear both values.
 */
package com.zaltatro.android.mv;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

public class PlayDurationTracker {

    // 有效播放时间开始时间
    private long realStartTime;

    // 有效播放时长
    private long realPlayDuration;

    public PlayDurationTracker(){
        reset();
    }

    public void reset() {
        realStartTime = 0;
        realPlayDuration = 0;
    }

    public void markStart() {
        realStartTime = SystemClock.elapsedRealtime();
        if (DebugLog.enabled)
            DebugLog.info("devtag_mv_40006", "setRealStartTime : realStartTime = " + realStartTime);
    }

    public void accumulatePlayDuration() {
        // A start time of 0 means no interval is open, so repeated calls do not count twice; for
        // example, starting at 10000 ms and stopping at 13500 ms adds 3500. A second markStart
        // without a stop replaces the first start time.
        if (realStartTime > 0) {
            realPlayDuration += SystemClock.elapsedRealtime() - realStartTime;
            realStartTime = 0;
        }
        if (DebugLog.enabled)
            DebugLog.info("devtag_mv_40006", "calRealPlayDuration : realPlayDuration = " + realPlayDuration);
    }

    public long getPlayDuration() {
        return realPlayDuration;
    }


    /**
     * 重新开始
     */
    public void restart() {
        reset();
    }
}
