/*
 * Reporter for lost download files whose report call sends nothing.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.android.download.DownloadUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;

public class LostFileFeedbacker {
    private static final String logFilePath = CommonConstants.LOG_DIR + "lostfilejson.log";

    /**
     * Ignores the callback. In debug builds it only logs a warning that the feature is off.
     */
    public static void report(DownloadUtils.DownloadCallback downloadCallback) {
        if (DebugLog.isDebug) {
            DebugLog.logWarning("vz-LostFileFeedbacker", "LostFileFeedbacker is disabled");
        }
    }
}
