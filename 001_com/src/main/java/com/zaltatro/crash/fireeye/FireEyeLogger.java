/*
 * Adapts the implemented logging interface onto DebugLog, with a plain form and a Throwable form
 * for each of the five level methods. Each Throwable form builds one string from the message, the
 * text " throwable: " and the full stack trace from Log.getStackTraceString. As a result, a single
 * DebugLog line carries both the message and the trace. The mapping is v and i to logInfo, d to
 * logDebug, w to logWarn and e to logError.
 */
package com.zaltatro.crash.fireeye;

import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltatro.common.utils.DebugLog;
import com.lordaren.fireeye.lib.base.api.IFireEyeLog;

public class FireEyeLogger implements IFireEyeLog {

    /**
     * v goes to logInfo, the same sink as i, so verbose and info messages cannot be told apart in
     * DebugLog output.
     */
    @Override
    public void v(@NonNull String tag, @NonNull String message) {
        DebugLog.logInfo(tag, message);
    }

    @Override
    public void v(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        // For example, message "init" with an IOException becomes "init throwable:
        // java.io.IOException" followed by the trace lines.
        DebugLog.logInfo(tag, message + " throwable: " + Log.getStackTraceString(throwable));
    }

    @Override
    public void i(@NonNull String tag, @NonNull String message) {
        DebugLog.logInfo(tag, message);
    }

    @Override
    public void i(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        DebugLog.logInfo(tag, message + " throwable: " + Log.getStackTraceString(throwable));
    }

    @Override
    public void d(@NonNull String tag, @NonNull final String message) {
        DebugLog.logDebug(tag, message);
    }

    @Override
    public void d(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        DebugLog.logDebug(tag, message + " throwable: " + Log.getStackTraceString(throwable));
    }

    @Override
    public void w(@NonNull String tag, @NonNull String message) {
        DebugLog.logWarn(tag, message);
    }

    @Override
    public void w(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        DebugLog.logWarn(tag, message + " throwable: " + Log.getStackTraceString(throwable));
    }

    @Override
    public void e(@NonNull String tag, @NonNull String message) {
        DebugLog.logError(tag, message);
    }

    @Override
    public void e(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        // This overload writes through logError, like the two-argument e above.
        DebugLog.logError(tag, message + " throwable: " + Log.getStackTraceString(throwable));
    }
}
