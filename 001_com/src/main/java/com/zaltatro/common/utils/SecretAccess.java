package com.zaltatro.common.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.List;
import java.util.UUID;

/**
 * The reads of device identity, Wi-Fi state, tasks and packages pass through here, against the
 * application context. Each hands on to the system call it names; a SecurityException reaches the
 * caller.
 */
public class SecretAccess {

	private static Context context() {
		return KGCommonApplication.getContext();
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The id that goes to the server: a name-based UUID of origin, so the same device always sends
	 * the same value and the raw id does not leave it. An empty origin is returned as it is.
	 */
	public static String getSafeUUID(String origin) {
		if (TextUtils.isEmpty(origin)) {
			return origin;
		}
		return UUID.nameUUIDFromBytes(origin.getBytes()).toString();
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getSafeDeviceId() {
		return telephony().getDeviceId();
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getSafeSubscriberId() {
		return telephony().getSubscriberId();
	}

	public static WifiInfo getWifiConnectionInfo() {
		return wifi().getConnectionInfo();
	}

	public static DhcpInfo getDhcpInfo() {
		return wifi().getDhcpInfo();
	}

	public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
		ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
		return am.getRunningTasks(maxNum);
	}

	public static List<PackageInfo> getInstalledPackages(int flags) {
		return context().getPackageManager().getInstalledPackages(flags);
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static WifiManager wifi() {
		return (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
