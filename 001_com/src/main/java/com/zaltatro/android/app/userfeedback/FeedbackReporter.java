package com.zaltatro.android.app.userfeedback;

import com.zaltatro.android.download.ScanResultReporter;
import com.zaltatro.common.utils.DebugLog;

/**
 * What the feedback side learns of app events. A finished local scan's summary goes to the debug
 * log that a feedback report carries; the feedback request itself has no field for it.
 */
public class FeedbackReporter {

    public static void onScanResult(ScanResultReporter.ScanResult result) {
        if (result != null && DebugLog.isDebug) {
            DebugLog.d("FeedbackReporter", "scan result: " + result.getSummary());
        }
    }
}
