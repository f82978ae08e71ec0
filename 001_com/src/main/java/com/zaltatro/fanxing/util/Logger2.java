/*
 * Writes tagged messages to Logcat only in debug mode and only when the level allows. Every error
 * message is also passed on to OperationLog.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger2 {

	public volatile static boolean loggingEnabled;
	public volatile static boolean fileLoggingEnabled;

	/**
	 * Level 1 lets debug, info and error messages through to Logcat; verbose needs a level of 0 or
	 * below.
	 */
	private static int logLevel = 1;

	public static void verbose(String tag, String msg) {
		// Empty or null messages are dropped before any output, and an empty tag falls back to
		// "Fxlog".
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if (TextUtils.isEmpty(tag)) {
			tag = "Fxlog";
		}
		if (AppConfig.debugMode && logLevel <= 0) {
			Log.v(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if (TextUtils.isEmpty(tag)) {
			tag = "Fxlog";
		}
		if (AppConfig.debugMode && logLevel <= 2) {
			Log.i(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if (TextUtils.isEmpty(tag)) {
			tag = "Fxlog";
		}
		if (AppConfig.debugMode && logLevel <= 1) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		if (TextUtils.isEmpty(tag)) {
			tag = "Fxlog";
		}
		if (AppConfig.debugMode && logLevel <= 1) {
			Log.e(tag, msg);
		}
		// Runs whatever debugMode and logLevel are, so errors reach the operation log even when
		// debugMode is false.
		OperationLog.logError(tag, msg);
	}

	public static void error(String msg) {
		error("Fxlog", msg);
	}
}
