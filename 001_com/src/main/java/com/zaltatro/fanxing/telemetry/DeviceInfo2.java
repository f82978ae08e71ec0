/*
 * Static helpers that read device, network, manifest and time values for the telemetry builders.
 * Permission-gated readers first check this app's grant through hasPermission. The manifest and
 * Wi-Fi readers catch exceptions and fall back to 0 or an empty string, while getCellInfo lets
 * parse and cast errors reach its caller. One static timestamp backs isThrottled for rate
 * limiting, and logDebug writes only when AppConfig.debugMode is set.
 */
package com.zaltatro.fanxing.telemetry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.fanxing.util.AppConfig;
import com.zaltatro.fanxing.ums.model.CellInfo2;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.tencent.qmethod.pandoraex.monitor.LocationMonitor;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo2 {
	/**
	 * Time of the last call isThrottled accepted, shared by all callers. It starts at 0.
	 */
	private static long lastCallTime;

	public static void logDebug(String tag, String msg) {
		if (AppConfig.debugMode) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Checks the grant for this app's own package, so the result reflects the permission state at
	 * call time.
	 */
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		int granted = pm.checkPermission(permission, context.getPackageName());
		return granted == PackageManager.PERMISSION_GRANTED;
	}

	public static String getTopTaskName(Context context) {
		// Returns the class name from KGSystemUtil's top task info.
		String eventName = KGSystemUtil.getTopTaskInfo(false).className;
		return eventName;
	}

	public static String getNetworkType(Context ctx) {
		return DeviceInfoUtils.getNetworkType(ctx);
	}

	public static boolean isNetworkConnected(Context context) {
		// Without the INTERNET permission it returns false without querying. Otherwise it returns
		// true only if an active network exists and reports itself available.
		if (hasPermission(context, "android.permission.INTERNET")) {
			ConnectivityManager cm = ((ConnectivityManager) context
					.getSystemService("connectivity"));
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if ((ni != null) && (ni.isAvailable())) {
				return true;
			}
			logDebug("error", "Network error");
			return false;
		}
		logDebug(" lost  permission", "lost----> android.permission.INTERNET");
		return false;
	}

	// Converts a little-endian IPv4 int to dotted notation
	private static String ipToString(int ip) {
		// The low byte comes first. For example, 0x0101A8C0 becomes 192.168.1.1.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + '.' + (ip >> 24 & 0xFF);
	}

	/**
	 * Returns an empty string when the permission is missing, when there is no connection info, or
	 * when any exception is thrown.
	 */
	public static String getWifiIp(Context context) {
		try {
			if (hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
				WifiInfo info = SecretAccess.getWifiConnectionInfo();
				if (info != null) {
					return ipToString(NetworkMonitor.getIpAddress(info));
				}
			} else {
				logDebug("lost permission", "lost--->android.permission.ACCESS_WIFI_STATE");
			}

		} catch (Exception e) {
			DebugLog.printException(e);
		}
		return "";
	}

	public static CellInfo2 getCellInfo(Context context) throws Exception {
		CellInfo2 info = new CellInfo2();
		TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
		// The cast assumes a GSM location, so another location type throws ClassCastException to
		// the caller.
		GsmCellLocation location =(GsmCellLocation)LocationMonitor.getCellLocation(tm);
		if (location == null) {
			logDebug("GsmCellLocation Error", "GsmCellLocation is null");
			return null;
		}
		int mcc, mnc, lac, cellId;

		String carrier = DeviceInfoMonitor.getNetworkOperator(tm);
		// The first three digits are the MCC and the rest the MNC. For example, "31026" gives mcc
		// 310, mnc 26 and mccMnc 31026. A string shorter than three characters, or one that is not
		// numeric, throws.
		mcc = Integer.parseInt(carrier.substring(0, 3));
		mnc = Integer.parseInt(carrier.substring(3));
		cellId = LocationMonitor.getCid(location);
		lac = location.getLac();
		info.mcc = mcc;
		info.mccMnc = Integer.parseInt(carrier);
		info.mnc = mnc;
		info.lac = lac;
		info.cellId = cellId;
		return info;
	}

	public static String getOsVersion(Context context) {
		String osVersion;
		// Returns Build.VERSION.RELEASE only when READ_PHONE_STATE is granted, and null otherwise.
		if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			osVersion = Build.VERSION.RELEASE;
			logDebug("android_osVersion", "OsVerson" + osVersion);

			return osVersion;
		}

		logDebug("android_osVersion", "OsVerson get failed");
		logDebug(" lost  permission", "lost----> android.permission.READ_PHONE_STATE");

		return null;
	}

	public static String getImei(Context context) {
		return DeviceInfoUtils.getImei(new Context[] { context });
	}

	/**
	 * Returns the FX_UMS_PRODUCT_ID meta-data int. It returns 0 for a null context, a missing or
	 * zero entry, or any exception, including a null metaData bundle when the manifest has no
	 * meta-data.
	 */
	public static int getProductId(Context ctx) {
		int productId = 0;
		if (ctx == null) {
			return productId;
		}
		try {
			ApplicationInfo app = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (app != null) {
				Bundle bundle = app.metaData;
				int id = bundle.getInt("FX_UMS_PRODUCT_ID", 0);
				if (id != 0) {
					productId = id;
				} else
					logDebug("UmsAgent", "Could not read UMS_PRODUCT_ID meta-data from AndroidManifest.xml.");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return productId;
	}

	/**
	 * Same lookup as getProductId for the FX_UMS_PRODUCT_KEY string, with "" as the fallback.
	 */
	public static String getProductKey(Context ctx)
	{
		String productKey = "";
		if (ctx == null) {
			return productKey;
		}
		try {
			ApplicationInfo app = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			if (app != null) {
				Bundle bundle = app.metaData;
				String productKey2 = bundle.getString("FX_UMS_PRODUCT_KEY");
				if (!TextUtils.isEmpty(productKey2)) {
					productKey = productKey2;
				} else
					logDebug("UmsAgent", "Could not read UMS_PRODUCT_KEY meta-data from AndroidManifest.xml.");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return productKey;
	}

	/**
	 * Same lookup for the FX_UMS_CHANNEL int, with 0 as the fallback.
	 */
	public static int getChannelId(Context ctx)
	{
		int channelId = 0;
		if (ctx == null) {
			return channelId;
		}
		try {
			ApplicationInfo app = ctx.getPackageManager()
					.getApplicationInfo(ctx.getPackageName(),
							PackageManager.GET_META_DATA);
			if (app != null) {
				Bundle bundle = app.metaData;
				int UMS_CHANNEL = bundle.getInt("FX_UMS_CHANNEL", 0);
				if (UMS_CHANNEL != 0) {
					channelId = UMS_CHANNEL;
				} else
					logDebug("UmsAgent", "Could not read UMS_CHANNEL meta-data from AndroidManifest.xml.");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return channelId;
	}

	public static String getCurrentTime()
	{
		Date date = new Date();
		// A new formatter is made on every call. It gives second precision in the device's default
		// time zone, with the format pattern and Locale.CHINA fixing the output layout.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(date);
	}

	// Returns true if called again within timeInterval ms of the last accepted call
	public static boolean isThrottled(int timeInterval) {
		// Example with timeInterval 1000: the first call sees a huge gap and is accepted. A call
		// 400 ms later is throttled and leaves lastCallTime unchanged. A call 1200 ms after the
		// first is accepted. A gap of 0 or less, from the same millisecond or a clock moved back,
		// is also accepted.
		long now = System.currentTimeMillis();
		long gap = now - lastCallTime;
		if (0 < gap && gap < timeInterval) {
			return true;
		} else {
			lastCallTime = now;
			return false;
		}
	}
}
