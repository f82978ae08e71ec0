/*
 * Measures three durations with SystemClock.elapsedRealtime: foreground time with the screen on,
 * foreground time with the screen off, and background playback. Each start records a timestamp.
 * Each stop computes the elapsed milliseconds, logs them when debug logging is on, and resets the
 * start to 0. A start value of 0 means no timer is running, so a stop without a matching start
 * does nothing. The screen timers live in this singleton, but the playback start time is held by
 * UserVipHelper, outside this class. Every timing method is synchronized on the single instance.
 */
package com.zaltatro.common.statistics.easytrace;

import android.os.SystemClock;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;

public class UseTimeManager {

    private volatile static UseTimeManager mInstance = null;

    private long screenOnStartTime = 0;

    private long screenOffStartTime = 0;

    private UseTimeManager() {
    }

    /**
     * Double-checked locking on a volatile field, so at most one instance is created and the one
     * returned is fully constructed.
     */
    public static UseTimeManager getInstance() {
        if (mInstance == null) {
            synchronized (UseTimeManager.class) {
                if (mInstance == null) {
                    mInstance = new UseTimeManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized void startScreenOnTiming() {
        if (DebugLog.isDebug()) {
            DebugLog.log("UseTimeManager", "开始记录前台亮屏使用时长");
        }
        // A second start before a stop overwrites the earlier timestamp, and that earlier interval
        // is lost.
        screenOnStartTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stopScreenOnTiming() {
        // Because of the reset below, stopping twice reports only once; for example, a start at
        // 10000 ms and a stop at 25000 ms log 15000.
        if (screenOnStartTime > 0) {
            long useTime = SystemClock.elapsedRealtime() - screenOnStartTime;
            if (DebugLog.isDebug()) {
                DebugLog.log("UseTimeManager", "上报前台亮屏使用时长" + useTime);
            }
            screenOnStartTime = 0;
        }
    }

    public synchronized void startScreenOffTiming() {
        if (DebugLog.isDebug()) {
            DebugLog.log("UseTimeManager", "开始记录前台锁屏使用时长");
        }
        screenOffStartTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stopScreenOffTiming() {
        if (screenOffStartTime > 0) {
            long useTime = SystemClock.elapsedRealtime() - screenOffStartTime;
            if (DebugLog.isDebug()) {
                DebugLog.log("UseTimeManager", "上报前台锁屏使用时长" + useTime);
            }
            screenOffStartTime = 0;
        }
    }

    public synchronized void startPlaybackTiming() {
        // Starts only while UserVipHelper reports background play. Unlike the screen timers, a
        // second start is ignored while one is running, so the first timestamp is kept.
        if (UserVipHelper.isPlayingInBackground()) {
            if (UserVipHelper.getBackgroundPlayStartTime() > 0) return;
            if (DebugLog.isDebug()) {
                DebugLog.log("UseTimeManager", "开始记录后台播放时长");
            }
            UserVipHelper.setBackgroundPlayStartTime(SystemClock.elapsedRealtime());
        }
    }

    /**
     * Stops whatever the current playback state is, as long as a start time is stored.
     */
    public synchronized void stopPlaybackTiming() {
        long startTime = UserVipHelper.getBackgroundPlayStartTime();
        if (startTime > 0) {
            long useTime = SystemClock.elapsedRealtime() - startTime;
            if (DebugLog.isDebug()) {
                DebugLog.log("UseTimeManager", "上报后台播放时长" + useTime);
            }
            UserVipHelper.setBackgroundPlayStartTime(0L);
        }
    }
}
