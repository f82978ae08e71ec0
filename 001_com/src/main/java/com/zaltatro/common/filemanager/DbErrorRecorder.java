package com.zaltatro.common.filemanager;

import android.database.SQLException;

/**
 * Keeps the last database error of the file table's inserts, so a failed insert can be reported
 * with its cause.
 */
public class DbErrorRecorder {

    private static volatile SQLException lastError;

    public static void record(SQLException e) {
        lastError = e;
    }

    /** The last recorded error, or null when none has occurred. */
    public static SQLException getLastError() {
        return lastError;
    }
}
