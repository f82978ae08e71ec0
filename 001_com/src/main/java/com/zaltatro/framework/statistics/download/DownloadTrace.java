package com.zaltatro.framework.statistics.download;

import android.os.SystemClock;

/**
 * The trace of a download the user asks for (PlaybackServiceUtil.downloadSongs): begin() stamps
 * when the request was made, before its fee check runs.
 */
public class DownloadTrace {

    private static volatile long beginTime;

    public static void begin() {
        beginTime = SystemClock.elapsedRealtime();
    }
}
