package com.zaltatro.common.datacollect.monitor;

import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the events the fore process creates between two completed send passes, and logs the
 * count when a pass completes.
 */
public class ForceEventCounter {
    private static final String TAG = "tracetag";
    private static final ForceEventCounter instance = new ForceEventCounter();
    private final AtomicInteger createdCount = new AtomicInteger();

    private ForceEventCounter() {
    }

    public static ForceEventCounter getInstance() {
        return instance;
    }

    public static void logMessage(String message) {
        DebugLog.log(TAG, message);
    }

    public void onEventCreated() {
        createdCount.incrementAndGet();
    }

    public void onDataSent() {
        logMessage("events created since last send: " + createdCount.getAndSet(0));
    }
}
