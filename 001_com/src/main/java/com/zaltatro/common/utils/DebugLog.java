package com.zaltatro.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * The app's logger. Messages go to android.util.Log while the debug switch is on; init() sets the
 * switch from the application's debuggable flag. Error messages are also kept (the last
 * MAX_ERROR_LINES) so that error reports can carry them, and flush() appends them to a log file.
 * The switch has several names in the callers; they all hold the same value.
 */
public class DebugLog {

	private static final String DEFAULT_TAG = "viper";
	private static final int MAX_ERROR_LINES = 50;

	public static boolean isDebug;
	public static boolean DEBUG;
	public static boolean DEBUG_ENABLED;
	public static boolean ENABLED;
	public static boolean a;
	public static boolean debug;
	public static boolean debugEnabled;
	public static boolean enabled;
	public static boolean isDebugEnabled;
	public static boolean isDebugKey;
	public static boolean isDebugMode;
	public static boolean isEnabled;
	public static boolean isTestMode;
	public static boolean logEnabled;
	public static boolean verbose;

	private static final ArrayDeque<String> errorLines = new ArrayDeque<>();
	private static final StringBuilder unflushed = new StringBuilder();

	/** Turns the switch on for a debuggable build of the app and off otherwise. */
	public static void init() {
		Context context = KGCommonApplication.getContext();
		boolean on = context != null
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		setEnabled(on);
	}

	public static void setEnabled(boolean on) {
		isDebug = DEBUG = DEBUG_ENABLED = ENABLED = a = debug = debugEnabled = enabled = on;
		isDebugEnabled = isDebugKey = isDebugMode = isEnabled = isTestMode = logEnabled = verbose = on;
	}

	// ---------------------------------------------------------------- the switch

	public static boolean isDebug() {
		return isDebug;
	}

	public static boolean isEnabled() {
		return isDebug;
	}

	public static boolean isDebugEnabled() {
		return isDebug;
	}

	public static boolean isDebugMode() {
		return isDebug;
	}

	public static boolean isDebugBuild() {
		return isDebug;
	}

	public static boolean isDevBuild() {
		return isDebug;
	}

	public static boolean isDevMode() {
		return isDebug;
	}

	public static boolean isTestBuild() {
		return isDebug;
	}

	public static boolean isTestEnv() {
		return isDebug;
	}

	public static boolean isTestEnvironment() {
		return isDebug;
	}

	public static boolean isTestMode() {
		return isDebug;
	}

	public static boolean isStrictDebug() {
		return isDebug;
	}

	public static boolean isStrictMode() {
		return isDebug;
	}

	public static boolean isLogEnabled() {
		return isDebug;
	}

	public static boolean isLoggable() {
		return isDebug;
	}

	public static boolean isVerbose() {
		return isDebug;
	}

	public static boolean isDetailEnabled() {
		return isDebug;
	}

	public static boolean isTimingEnabled() {
		return isDebug;
	}

	public static boolean isTraceEnabled() {
		return isDebug;
	}

	public static boolean canPrintStackTrace() {
		return isDebug;
	}

	// ---------------------------------------------------------------- writing

	private static String text(String msg) {
		return msg == null ? "null" : msg;
	}

	private static String tag(String tag) {
		return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
	}

	private static void write(int priority, String tag, String msg) {
		if (isDebug) {
			Log.println(priority, tag(tag), text(msg));
		}
		if (priority >= Log.ERROR) {
			keepError(tag(tag) + ": " + text(msg));
		}
	}

	private static void write(int priority, String tag, Throwable t, String msg) {
		String body = (msg == null ? "" : msg + "\n") + Log.getStackTraceString(t);
		write(priority, tag, body);
	}

	private static void keepError(String line) {
		synchronized (errorLines) {
			if (errorLines.size() == MAX_ERROR_LINES) {
				errorLines.removeFirst();
			}
			errorLines.addLast(line);
			unflushed.append(System.currentTimeMillis()).append(' ').append(line).append('\n');
		}
	}

	/** The kept error lines, oldest first, or null when there are none. */
	public static String getErrorLogs() {
		synchronized (errorLines) {
			if (errorLines.isEmpty()) {
				return null;
			}
			StringBuilder out = new StringBuilder();
			for (String line : errorLines) {
				out.append(line).append('\n');
			}
			return out.toString();
		}
	}

	/** Appends the errors logged since the last flush to files/log/error.log. */
	public static void flush() {
		String pending;
		synchronized (errorLines) {
			pending = unflushed.toString();
			unflushed.setLength(0);
		}
		Context context = KGCommonApplication.getContext();
		if (pending.length() == 0 || context == null) {
			return;
		}
		File dir = new File(context.getFilesDir(), "log");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, "error.log"), true);
			out.write(pending.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.w(DEFAULT_TAG, "flush failed", e);
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	// debug level

	public static void d(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void d(String msg) {
		write(Log.DEBUG, null, msg);
	}

	public static void a(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void c(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void debug(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void debug(String msg) {
		write(Log.DEBUG, null, msg);
	}

	public static void debug(Throwable t) {
		write(Log.DEBUG, null, t, null);
	}

	public static void debugTag(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void log(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void log(String msg) {
		write(Log.DEBUG, null, msg);
	}

	/** A String.format message. */
	public static void log(String tag, String format, Object... args) {
		if (isDebug) {
			write(Log.DEBUG, tag, String.format(format, args));
		}
	}

	public static void printf(String tag, String format, Object... args) {
		log(tag, format, args);
	}

	public static void logD(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void logDebug(String msg) {
		write(Log.DEBUG, null, msg);
	}

	public static void logDebugMessage(String msg) {
		write(Log.DEBUG, null, msg);
	}

	public static void logDetail(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void logEvent(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void logMessage(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void logMessage(String msg) {
		write(Log.DEBUG, null, msg);
	}

	public static void logTagged(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void logWithTag(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void logTrace(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void trace(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void trace(String msg) {
		write(Log.DEBUG, null, msg);
	}

	public static void print(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void print(String msg) {
		write(Log.DEBUG, null, msg);
	}

	public static void printDebug(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public static void printMessage(String msg) {
		write(Log.DEBUG, null, msg);
	}

	public static void printStack(String msg) {
		write(Log.DEBUG, null, new Throwable(msg), null);
	}

	public static void printThrowable(String tag, Throwable t) {
		write(Log.DEBUG, tag, t, null);
	}

	/** The extras and action of an intent. */
	public static void logIntent(Intent intent) {
		if (!isDebug || intent == null) {
			return;
		}
		StringBuilder out = new StringBuilder("intent action=").append(intent.getAction());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				out.append(", ").append(key).append('=').append(extras.get(key));
			}
		}
		write(Log.DEBUG, null, out.toString());
	}

	// verbose level

	public static void v(String tag, String msg) {
		write(Log.VERBOSE, tag, msg);
	}

	public static void verbose(String tag, String msg) {
		write(Log.VERBOSE, tag, msg);
	}

	public static void logVerbose(String tag, String msg) {
		write(Log.VERBOSE, tag, msg);
	}

	// info level

	public static void i(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void i(Throwable t) {
		write(Log.INFO, null, t, null);
	}

	public static void info(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void info(String msg) {
		write(Log.INFO, null, msg);
	}

	public static void infoTag(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void logI(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public static void logInfo(String msg) {
		write(Log.INFO, null, msg);
	}

	public static void printInfo(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	/** Logged whatever the switch says. */
	public static void logAlways(String tag, String msg) {
		Log.i(tag(tag), text(msg));
	}

	// warning level

	public static void w(String tag, String msg) {
		write(Log.WARN, tag, msg);
	}

	public static void w(String msg) {
		write(Log.WARN, null, msg);
	}

	public static void w(Throwable t) {
		write(Log.WARN, null, t, null);
	}

	public static void warn(String tag, String msg) {
		write(Log.WARN, tag, msg);
	}

	public static void warn(String msg) {
		write(Log.WARN, null, msg);
	}

	public static void logWarn(String tag, String msg) {
		write(Log.WARN, tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		write(Log.WARN, tag, msg);
	}

	public static void logWarning(Throwable t) {
		write(Log.WARN, null, t, null);
	}

	// error level

	public static void e(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void e(String msg) {
		write(Log.ERROR, null, msg);
	}

	public static void e(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void e(String tag, Throwable t) {
		write(Log.ERROR, tag, t, null);
	}

	public static void logE(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void error(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void error(String msg) {
		write(Log.ERROR, null, msg);
	}

	public static void error(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void error(String tag, Throwable t) {
		write(Log.ERROR, tag, t, null);
	}

	public static void error(String tag, Throwable t, String msg) {
		write(Log.ERROR, tag, t, msg);
	}

	public static void logError(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void logError(String msg) {
		write(Log.ERROR, null, msg);
	}

	public static void logError(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void logError(String tag, Throwable t) {
		write(Log.ERROR, tag, t, null);
	}

	public static void logException(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void logException(String tag, Throwable t) {
		write(Log.ERROR, tag, t, null);
	}

	public static void logException(String tag, Throwable t, String msg) {
		write(Log.ERROR, tag, t, msg);
	}

	public static void logException(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void logThrowable(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void logThrowable(String tag, Throwable t) {
		write(Log.ERROR, tag, t, null);
	}

	public static void printError(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void printError(String msg) {
		write(Log.ERROR, null, msg);
	}

	public static void printError(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void printError(String tag, Throwable t) {
		write(Log.ERROR, tag, t, null);
	}

	public static void printException(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void printException(String tag, Throwable t) {
		write(Log.ERROR, tag, t, null);
	}

	public static void printStack(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void printStackTrace(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	public static void report(String tag, String msg) {
		write(Log.ERROR, tag, msg);
	}

	public static void reportException(Throwable t) {
		write(Log.ERROR, null, t, null);
	}

	// ---------------------------------------------------------------- the caller's stack

	/** The current thread's stack below this class, one frame a line. */
	public static String getCallStack() {
		StringBuilder out = new StringBuilder();
		for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
			if (!isInternalFrame(frame)) {
				out.append("\tat ").append(frame).append('\n');
			}
		}
		return out.toString();
	}

	public static String getStackInfo() {
		return getCallStack();
	}

	public static String getStackTraceString() {
		return getCallStack();
	}

	/** The frame that called the method that calls this one. */
	public static String getCallerInfo() {
		StackTraceElement[] frames = Thread.currentThread().getStackTrace();
		int seen = 0;
		for (StackTraceElement frame : frames) {
			if (isInternalFrame(frame)) {
				continue;
			}
			if (++seen == 2) {
				return frame.toString();
			}
		}
		return "";
	}

	private static boolean isInternalFrame(StackTraceElement frame) {
		String cls = frame.getClassName();
		return cls.equals(DebugLog.class.getName()) || cls.startsWith("java.lang.Thread")
				|| cls.startsWith("dalvik.system.VMStack");
	}

	public static void kugouWarning(String tag, String msg) {
		write(Log.WARN, tag, msg);
	}

	/** Logs where the caller was called from. */
	public static void printCallStack(String tag) {
		if (isDebug) {
			write(Log.DEBUG, tag, getCallStack());
		}
	}
}
