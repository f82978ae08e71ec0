package com.zaltatro.common.utils;

import android.os.Looper;
import android.util.Log;

/**
 * Marks states that should not happen. Each report logs the message with the caller's stack
 * through DebugLog while debugging; the app goes on. The check methods report only when their
 * condition fails.
 */
public class ErrorReporter {

	private static final String TAG = "ErrorReporter";

	private static volatile boolean foreProcess;

	private static volatile boolean initialized;

	/** Marks this process as the foreground one, for the log of later reports. */
	public static void setForeProcess(boolean isForeProcess) {
		foreProcess = isForeProcess;
	}

	public static void init() {
		initialized = true;
	}

	public static void report() {
		report("unexpected state");
	}

	public static void report(String message) {
		if (DebugLog.isDebug) {
			DebugLog.e(TAG, (foreProcess ? "[fore] " : "") + message + (initialized ? "" : " (before init)")
					+ "\n" + Log.getStackTraceString(new Throwable(message)));
		}
	}

	public static void report(String message, boolean condition) {
		if (condition) {
			report(message);
		}
	}

	public static void reportError() {
		report("error");
	}

	public static void reportUnexpected() {
		report("unexpected branch");
	}

	public static void reportUnsupported() {
		report("unsupported operation");
	}

	public static void reportNullFragment() {
		report("fragment is null");
	}

	public static void reportIf(boolean condition) {
		report("condition failed", condition);
	}

	public static void reportIfNull(Object object) {
		report("null value", object == null);
	}

	public static void fail() {
		report("failure");
	}

	public static void onFailure() {
		report("failure");
	}

	/** Logs where it is called from, as a trace point. */
	public static void trace() {
		if (DebugLog.isDebug) {
			DebugLog.d(TAG, Log.getStackTraceString(new Throwable("trace")));
		}
	}

	public static void checkPoint() {
		trace();
	}

	/** Logs a flag value while debugging. */
	public static void logFlag(boolean flag) {
		if (DebugLog.isDebug) {
			DebugLog.d(TAG, "flag=" + flag);
		}
	}

	public static void logValue(String value) {
		if (DebugLog.isDebug) {
			DebugLog.d(TAG, "value=" + value);
		}
	}

	public static void dump(Object value) {
		logValue(String.valueOf(value));
	}

	/** Reports a call made off the main thread. */
	public static void check() {
		checkMainThread();
	}

	public static void check(boolean condition) {
		report("check failed", !condition);
	}

	/** Reports the message when failed is true. */
	public static void check(String message, boolean failed) {
		report(message, failed);
	}

	public static void check(Object object) {
		report("null value", object == null);
	}

	public static void checkArgument(boolean condition) {
		report("illegal argument", !condition);
	}

	public static void require(boolean condition) {
		report("requirement failed", !condition);
	}

	public static void assertTrue(String message, boolean condition) {
		report(message, !condition);
	}

	public static void assertCountMatch(int count, int expected) {
		report("count " + count + " does not match " + expected, count != expected);
	}

	public static <T> T checkNotNull(T object) {
		report("null reference", object == null);
		return object;
	}

	public static <T> T requireNonNull(T object) {
		return checkNotNull(object);
	}

	public static void checkMainThread() {
		report("not on the main thread", Looper.myLooper() != Looper.getMainLooper());
	}

	public static void checkThread() {
		checkMainThread();
	}

	public static void checkNotMainThread() {
		report("on the main thread", Looper.myLooper() == Looper.getMainLooper());
	}
}
