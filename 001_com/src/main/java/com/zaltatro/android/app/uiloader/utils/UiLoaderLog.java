/*
 * Writes uiloader log lines under one shared tag, gated by a public flag that starts from the
 * debug setting and can be changed at runtime. Messages with arguments go through String.format,
 * and messages without arguments are printed as given.
 */
package com.zaltatro.android.app.uiloader.utils;

import android.util.Log;

import com.zaltatro.android.app.uiloader.core.UiLoaderConstants;
import com.zaltatro.common.utils.DebugLog;

/**
 * 
 * uiloader打印Log的地方，默认在DEBUG模式下打印
 * 
 *
 */
public final class UiLoaderLog {

    public static boolean enabled = DebugLog.isDebug();

    public static void logDebug(String message, Object... args) {
        if (enabled) {
            Log.d(UiLoaderConstants.resourceInfos, formatMessage(message, args));
        }
    }

    public static void logWarn(String message, Object... args) {
        if (enabled)
            Log.w(UiLoaderConstants.resourceInfos, formatMessage(message, args));
    }

    public static void logException(Throwable e) {
        if (enabled)
            Log.e(UiLoaderConstants.resourceInfos, String.valueOf(e.getMessage()));
    }
    
    public static void logError(String message, Object... args) {
        if (enabled)
            Log.e(UiLoaderConstants.resourceInfos, formatMessage(message, args));
    }

    private static String formatMessage(String message, Object... args) {
        // Skipping format when there are no arguments keeps a literal % in a plain message from
        // being parsed.
        if (args.length > 0) {
            String formatted = String.format(message, args);
            return formatted;
        } else {
            return message;
        }
    }

}
