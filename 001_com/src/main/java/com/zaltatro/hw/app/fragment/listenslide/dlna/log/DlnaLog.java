package com.zaltatro.hw.app.fragment.listenslide.dlna.log;

import com.zaltatro.common.utils.DebugLog;

/**
 * The log of the DLNA (cast to a device) code: written to the app's debug log when it is on.
 */
public class DlnaLog {
    public static final boolean DEBUG = DebugLog.isDebug();

    public static void log(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }

    public static void log(String tag, Throwable e) {
        DebugLog.printException(tag, e);
    }

    public static void debug(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }
}
