/*
 * Formats error lines with a timestamp, process, device, app and user details and the calling
 * frame, and hands them to a FileLogger held by a singleton. logError is the entry point. It does
 * nothing unless enabled is true, and writeLog also requires mode 1 and an existing instance.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.util.Log;

import cn.com.pridevel.mobile.tracking.util.DeviceInfoUtil;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.fanxing.base.session.GlobalUserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 用户操作记录
 */
public class OperationLog {
	private FileLogger writer;
	private static boolean enabled = false;
	private static boolean fileLogEnabled = true;
	private static int logLevel = 1;
	private static final String logDirPath = AppConfig.logDir + "fx_operation_log/";
	final static String logTag = "l";

	private static volatile OperationLog instance;// 单例

	private static final SimpleDateFormat fileNameFormat;
	private static final SimpleDateFormat displayFormat;
	/**
	 * currentTimestamp reuses this one Date by resetting its time, instead of allocating a new one
	 * per call.
	 */
	private static final Date sharedDate;
	private static boolean writing = false;

	static {
		fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
		displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		sharedDate = new Date();
	}

	private static String currentTimestamp() {
		sharedDate.setTime(System.currentTimeMillis());
		return displayFormat.format(sharedDate);
	}

	/**
	 * Entry layout: a newline, timestamp, tab, process name, newline, model, OS version in
	 * parentheses, app info, (userId, userName), the caller in angle brackets, then the message.
	 */
	private static String formatLogEntry(String msg) { // 加上时间戳和调用者
		Context context = KGCommonApplication.getContext();
		return "\n" + currentTimestamp() + '\t' + KGCommonApplication.processName + '\t' + '\n' + DeviceUtils.getModel()
				+ "\t(" + DeviceUtils.getOsVersion() + ")\t" + SystemUtils.getAppInfo(context) + "\t("
				+ GlobalUserManager.getCurrentUserInfo().userId + ",\t" + GlobalUserManager.getCurrentUserInfo().userName + ")\t<" + callerTrace() + ">\t:" + msg;
	}

	private static int mode = 0;// none not write file

	// 获得调用者的类名，方法等
	private static String callerTrace() {
		// Keeps only frames from com.zaltatro classes outside OperationLog and reports the last one,
		// which is the outermost such frame in the stack.
		Throwable t = new Throwable();
		Log.d(logTag, "package name:" + DeviceInfoUtil.getPackageName(KGCommonApplication.getContext()));
		List<StackTraceElement> caller = new ArrayList<StackTraceElement>();
		for (StackTraceElement element : t.getStackTrace()) {
			String className = element.getClassName();
			if (className.startsWith("com.zaltatro") && !className.startsWith(OperationLog.class.getName())) {
				caller.add(element);
			}
		}
		// Replaces the throwable's stack with that single frame, so getStackTraceString prints
		// just that one frame.
		t.setStackTrace(new StackTraceElement[] { caller.get(caller.size() - 1) });

		return Log.getStackTraceString(t);
	}

	private void write(final String msg) {
		writer.log(msg);
	}

	private static int counter = 0;

	private static void writeLog(String msg) { // 包含inited的判断
		// mode must be 1 and the singleton must exist; otherwise the message is dropped before
		// formatting, so no device or user details are gathered.
		if (mode != 1 || instance == null) {
			return;
		}
		String logString = formatLogEntry(msg);
		instance.write(logString);
	}

	public static void logError(String tag, String msg) {
		if (enabled) {
			// Prefixes "E/" and the tag; for example, tag "Net" with message "timeout" gives
			// "E/Net: timeout".
			writeLog("E/" + tag + ": " + msg);
		}
	}

}
