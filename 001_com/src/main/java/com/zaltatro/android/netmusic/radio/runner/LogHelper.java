/*
 * Static helpers for the running feature: splitting a duration, GPS checks, debug logging, per-tag
 * log files, bitmap checks, and rounding or clamping numbers. File logging happens only while
 * loggingEnabled is set. Each tag gets one text file in a KGRunner folder on external storage and
 * one appending FileWriter, and both are cached in maps that share the lock.
 */
package com.zaltatro.android.netmusic.radio.runner;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;

import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LogHelper {
	public static boolean loggingEnabled = false;
	public static final byte[] lock = new byte[0];
	private static HashMap<String, File> logFiles = new HashMap();
	private static HashMap<String, FileWriter> logWriters = new HashMap();

	/**
	 * Returns {hours, minutes, seconds}: 3725 gives {1, 2, 5} and 125 gives {0, 2, 5}. Under an
	 * hour the total minute count is used, which is already below 60.
	 */
	public static int[] splitDuration(int secondes) {
		boolean under1Hour = secondes < 3600;
		double[] arrayOfDouble = new double[5];
		arrayOfDouble[0] = (secondes / 60 / 60);
		arrayOfDouble[1] = (secondes / 60);
		arrayOfDouble[2] = (secondes / 60 % 60);
		arrayOfDouble[3] = secondes;
		arrayOfDouble[4] = (secondes % 60);
		if (under1Hour) {
			return new int[]{0, (int) arrayOfDouble[1], (int) arrayOfDouble[4]};
		}
		return new int[]{(int) arrayOfDouble[0], (int) arrayOfDouble[2], (int) arrayOfDouble[4]};
	}

	/**
	 * Defaults to true, so an exception while querying the location service reports GPS as on.
	 */
	public static final boolean isGpsEnabled(Context paramContext) {
		boolean gpsIsOpen = true;
		try {
			LocationManager localLocationManager = (LocationManager) paramContext.getSystemService(Context.LOCATION_SERVICE);
			if (!localLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsIsOpen = false;
			}
		} catch (Exception e) {
			if(DebugLog.DEBUG){
				DebugLog.logError("检查gps报错");
			}
		}
		return gpsIsOpen;
	}

	public static boolean hasGpsProvider(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				return false;
			}
			List<String> providers = locationManager.getAllProviders();
			if (providers == null) {
				return false;
			}
			return providers.contains(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			logException(e, "判断是否有gps出错");
		}
		return false;
	}

	/**
	 * Does nothing unless DebugLog is enabled, and also does nothing when e is null. The context
	 * strings are joined with Arrays.toString and logged before the stack trace.
	 */
	public static void logException(Exception e, String... context) {
		if(!DebugLog.isEnabled())return;
		if (e == null) {
			return;
		}
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		if (context != null && context.length > 0 && DebugLog.DEBUG) {
			DebugLog.error("torah run running", Arrays.toString(context));
		}
		if(DebugLog.DEBUG){
			DebugLog.error("torah run running", w.toString());
		}
		e.printStackTrace();
	}


	public static void logThrowable(String tag, Throwable t) {
		if(!DebugLog.isEnabled())return;
		if (t == null || tag == null) {
			return;
		}
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		if(DebugLog.DEBUG){
			DebugLog.error(tag, w.toString());
		}
		t.printStackTrace();
	}


	public static void logMessage(String tag, String message) {
		if (!loggingEnabled) {
			return;
		}
		writeLogLine(tag, message);
	}

	/**
	 * The writer is created once per tag under the lock and then reused; a new writer that did not
	 * end up stored in the map is closed quietly. Writes also take the lock so messages from
	 * different threads do not mix. The message is written as given, with no line separator added.
	 */
	private static void writeLogLine(String tag, String message) {
		File file = getLogFile(tag);

		FileWriter out;
		synchronized (lock) {
			if (logWriters.get(tag) == null) {
				FileWriter fw = null;
				try {
					logWriters.put(tag, fw = new FileWriter(file, true));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (logWriters.get(tag) != fw) {
						CursorUtils.closeQuietly(fw);
					}
				}
			}
			out = logWriters.get(tag);
		}
		if (out == null) {
			return;
		}
		synchronized (lock) {
			try {
				out.write(message);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An integer input never lands exactly halfway between multiples of five, so ties do not
	 * arise: 12 gives 10 and 13 gives 15.
	 */
	public static int roundToNearestFive(int value) {
		return Math.round(value / 5.0F) * 5;
	}

	/**
	 * Files are cached per name, so the folder check and creation run only on the first request
	 * for each name.
	 */
	public static File getLogFile(String logName) {
		if (logFiles.get(logName) == null) {
			FileHelper2 f = new FileHelper2(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KGRunner/");
			if (!f.exists()) {
				f.mkdir();
			}
			FileHelper2 fileHelper2 = new FileHelper2(f.getAbsolutePath() + "/" + logName + ".txt");
			synchronized (lock) {
				logFiles.put(logName, fileHelper2);
			}
		}
		return logFiles.get(logName);
	}

	public static boolean isBitmapUsable(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled() || BitmapUtils2.isEmptyBitmap(bitmap)) {
			return false;
		}
		return true;
	}

	/**
	 * Limits bpm to the range 140 to 190: 200 gives 190 and 120 gives 140.
	 */
	public static int clampBpm(int bpm) {
		if (bpm > 190) {
			bpm = 190;
		}
		if (bpm < 140) {
			bpm = 140;
		}
		return bpm;
	}
}
