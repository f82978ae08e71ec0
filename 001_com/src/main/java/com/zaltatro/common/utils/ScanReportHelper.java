package com.zaltatro.common.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The background thread on which the result of a finished local scan is collected and reported,
 * and the summary of the last scan.
 */
public class ScanReportHelper {

    private static volatile ScanReportHelper instance;

    private final Handler handler;
    private volatile String scanSummary;

    private ScanReportHelper() {
        HandlerThread thread = new HandlerThread("scan_report");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ScanReportHelper getInstance() {
        if (instance == null) {
            synchronized (ScanReportHelper.class) {
                if (instance == null) {
                    instance = new ScanReportHelper();
                }
            }
        }
        return instance;
    }

    /** The handler of the report thread; work posted to it runs in order, off the UI thread. */
    public Handler getHandler() {
        return handler;
    }

    /** Keeps the summary of the last scan; null when no result could be collected. */
    public void setScanSummary(String summary) {
        this.scanSummary = summary;
    }
}
