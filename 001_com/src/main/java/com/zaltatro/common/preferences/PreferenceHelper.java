package com.zaltatro.common.preferences;

/**
 * Static access to the app-wide flags and counters kept in the "preference_helper" file.
 */
public class PreferenceHelper {
	private static volatile BasePreferences sPreferences;

	private static BasePreferences prefs() {
		if (sPreferences == null) {
			synchronized (PreferenceHelper.class) {
				if (sPreferences == null) {
					sPreferences = new BasePreferences("preference_helper");
				}
			}
		}
		return sPreferences;
	}

	/**
	 * True until setShowPasswordTip(false) is stored.
	 */
	public static boolean isShowPasswordTip() {
		return prefs().getBoolean("show_password_tip", true);
	}

	public static void setShowPasswordTip(boolean show) {
		prefs().putBoolean("show_password_tip", show);
	}

	public static void setBackgroundState(int state) {
		prefs().putInt("background_state", state);
	}

	public static void setForegroundState(int state) {
		prefs().putInt("foreground_state", state);
	}

	public static int getCrashCount(int defValue) {
		return prefs().getInt("crash_count", defValue);
	}

	public static void setCrashCount(int count) {
		prefs().putInt("crash_count", count);
	}

	public static void setDbBackupPending(boolean pending) {
		prefs().putBoolean("db_backup_pending", pending);
	}

	public static void markUpgradeChecked(boolean checked) {
		prefs().putBoolean("upgrade_checked", checked);
	}

	/**
	 * Returns the stored upgrade flag, or defValue when none is stored, and clears it, so only
	 * the first call after it is set sees true.
	 */
	public static boolean consumeUpgradeFlag(boolean defValue) {
		boolean flag = prefs().getBoolean("upgrade_flag", defValue);
		prefs().putBoolean("upgrade_flag", false);
		return flag;
	}

	public static void setLaunchCount(int count) {
		prefs().putInt("launch_count", count);
	}

	public static String getImei() {
		return prefs().getString("imei", "");
	}

	public static void saveImei(String imei) {
		prefs().putString("imei", imei);
	}

	public static String getDeviceIdJson() {
		return prefs().getString("device_id_json", "");
	}

	public static void saveDeviceIdJson(String json) {
		prefs().putString("device_id_json", json);
	}
}
