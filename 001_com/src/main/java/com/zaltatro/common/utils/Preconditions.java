package com.zaltatro.common.utils;

import android.os.Looper;

/**
 * Checks of what the code assumes (a value is there, a condition holds, the call runs on the main
 * thread). A failed check throws IllegalStateException in debug builds, so that it is seen at
 * once; in release builds it only logs the failure with its stack and the app goes on.
 */
public final class Preconditions {

    private static final String TAG = "Preconditions";

    private Preconditions() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            fail("unexpected null");
        }
    }

    public static void checkTrue(boolean condition) {
        if (!condition) {
            fail("condition is false");
        }
    }

    public static void checkFalse(boolean condition) {
        if (condition) {
            fail("condition is true");
        }
    }

    public static void checkEqual(Object expected, Object actual) {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            fail("expected " + expected + " but was " + actual);
        }
    }

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            fail("not on the main thread: " + Thread.currentThread().getName());
        }
    }

    /** A place the code should never reach was reached. */
    public static void fail() {
        fail("unexpected state");
    }

    public static void fail(String message) {
        IllegalStateException error = new IllegalStateException(message);
        if (DebugLog.isDebug) {
            throw error;
        }
        DebugLog.e(TAG, android.util.Log.getStackTraceString(error));
    }
}
