package com.zaltatro.framework.libcommon;

import com.zaltatro.common.utils.DebugLog;

/**
 * The recogniser's log, written under one tag through the app's debug log.
 */
public class LogUtil {

    private static final String TAG = "musichunter";

    public static void log(String msg) {
        DebugLog.d(TAG, msg);
    }
}
