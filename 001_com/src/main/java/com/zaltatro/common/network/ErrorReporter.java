package com.zaltatro.common.network;

import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.DebugLog;

/**
 * Turns a request's failure into what reports carry: an error code (the statistics code of
 * {@link ErrorClassifier}) and a short text naming the exception, its message and where it was
 * thrown.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    /** The statistics error code for the failure; 0 when there is none. */
    public static int getErrorCode(Throwable e) {
        return e == null ? 0 : ErrorClassifier.classify(e);
    }

    /**
     * A one-line text for the failure: the exception's class, its message and the first frame it
     * was thrown from. A {@link ProxyException} also gives its error and extra codes. Empty when
     * there is no failure.
     */
    public static String toErrorString(Throwable e) {
        if (e == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(e.getClass().getName());
        if (e instanceof ProxyException) {
            ProxyException pe = (ProxyException) e;
            sb.append('[').append(pe.getErrorCode()).append(',').append(pe.getExtraCode()).append(']');
        }
        if (e.getMessage() != null) {
            sb.append(": ").append(e.getMessage());
        }
        StackTraceElement[] trace = e.getStackTrace();
        if (trace != null && trace.length > 0) {
            sb.append(" at ").append(trace[0]);
        }
        return sb.toString();
    }

    /** Logs the failure with its code. */
    public static void report(Throwable e) {
        if (e == null) {
            return;
        }
        DebugLog.e(TAG, getErrorCode(e) + " " + toErrorString(e));
    }
}
