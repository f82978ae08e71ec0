package com.zaltatro.framework.musicfees.feesmgr.util;

import android.os.SystemClock;

import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Timing log of the fee and VIP code: a tag is started, its steps and its end are logged with the
 * milliseconds since the start.
 */
public class FeeLogger {

    private static final ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<String, Long>();

    public static void start(String tag) {
        startTimes.put(tag, SystemClock.elapsedRealtime());
        DebugLog.e(tag, "start");
    }

    public static void step(String tag, String step) {
        Long start = startTimes.get(tag);
        long elapsed = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        DebugLog.e(tag, step + " " + elapsed + "ms");
    }

    public static void end(String tag, String step) {
        step(tag, step);
        startTimes.remove(tag);
    }

    public static void stop(String tag) {
        end(tag, "stop");
    }

    public static void begin(String tag) {
        start(tag);
    }

    public static void logStart(String tag) {
        start(tag);
    }

    public static void mark(String tag) {
        start(tag);
    }

    public static void traceStart(String tag) {
        start(tag);
    }

    public static void traceStart(String tag, String step) {
        step(tag, step);
    }

    public static void traceEnd(String tag) {
        step(tag, "end");
    }

    public static void traceEnd(String tag, String step) {
        end(tag, step);
    }

    /** Starts the tag on its first log. */
    public static void log(String tag) {
        start(tag);
    }

    public static void log(String tag, String step) {
        step(tag, step);
    }

    public static void logDebug(String tag, String step) {
        step(tag, step);
    }

    public static void logEnd(String tag, String step) {
        end(tag, step);
    }
}
