package com.zaltatro.framework.playstat.impl;

import android.content.Context;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.playstat.PlayStatsReporter;

/**
 * Play statistics of the ringtone preview player: how many previews got ready and how many
 * completed, and how many of those completions were healthy.
 */
public class RingtoneStatsReporter implements PlayStatsReporter {

    private final Context context;
    private String lastName;
    private int preparedCount;
    private int completedCount;
    private int healthyCount;

    public RingtoneStatsReporter(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void reportPrepared(String name) {
        lastName = name;
        preparedCount++;
        if (DebugLog.isDebug) {
            DebugLog.debug("RingtoneStatsReporter", "prepared " + name + " (" + preparedCount + ")");
        }
    }

    @Override
    public synchronized void reportCompletion(boolean healthy) {
        completedCount++;
        if (healthy) {
            healthyCount++;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("RingtoneStatsReporter", "completed " + lastName + ", healthy " + healthyCount + "/" + completedCount);
        }
    }
}
