package com.zaltatro.common.service.bridge;

import com.zaltatro.framework.statistics.easytrace.task.PlaybackTask;

/**
 * Bridge answers the background service asks before it hands work to the statistics tasks.
 */
public class CommonServiceUtil {

    /** Pending playback traces are kept only while the playback trace task is switched on. */
    public static boolean shouldTrace() {
        return PlaybackTask.isEnabled();
    }
}
