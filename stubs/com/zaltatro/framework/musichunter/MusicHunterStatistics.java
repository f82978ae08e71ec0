// Stand-in for the music recognition SDK's session statistics (each session's end, cancel or
// error with its mode, length and session id, sent to the recognition service): the service
// can't be had, so a report is only logged.
package com.zaltatro.framework.musichunter;

import android.util.Log;

class MusicHunterStatistics {

    private static final String TAG = "MusicHunterStat";

    static void reportError(int recordType, long elapsedTime, long uniqueId) {
        log("error", recordType, elapsedTime, uniqueId);
    }

    static void reportCancel(int recordType, long elapsedTime, long uniqueId) {
        log("cancel", recordType, elapsedTime, uniqueId);
    }

    static void reportFinish(int recordType, long elapsedTime, RecognizeResult result, long uniqueId) {
        log(result != null && result.isValid() ? "finish" : "finish without song", recordType, elapsedTime, uniqueId);
    }

    private static void log(String event, int recordType, long elapsedTime, long uniqueId) {
        Log.d(TAG, event + ": type=" + recordType + ", elapsed=" + elapsedTime + "ms, id=" + uniqueId);
    }
}
