package com.zaltatro.ktv.report;

import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.ktv.android.common.misc.KtvLog;

/**
 * Reports a karaoke failure, such as a native library that would not load. The message goes into
 * the karaoke operation log, which is uploaded with the other log files, and to ErrorReporter
 * when condition is true. Callers report each failure once per process.
 */
public class KtvReporter {

	private static final String TAG = "KtvReporter";

	public static void report(String message, boolean condition) {
		KtvLog.debug(TAG, message);
		ErrorReporter.report(message, condition);
	}
}
