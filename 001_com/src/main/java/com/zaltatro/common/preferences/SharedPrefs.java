package com.zaltatro.common.preferences;

/**
 * The storage root the user picked for the app's files (the sdcard path), kept in the
 * "shared_prefs" file so that every process reads the same one.
 */
public class SharedPrefs {
	private static final String KEY_SDCARD_PATH = "sdcard_path";
	private static volatile BasePreferences sPreferences;

	private static BasePreferences prefs() {
		if (sPreferences == null) {
			synchronized (SharedPrefs.class) {
				if (sPreferences == null) {
					sPreferences = new BasePreferences("shared_prefs");
				}
			}
		}
		return sPreferences;
	}

	/** The stored root, or defValue while none is stored. */
	public static String getDefaultSdcardPath(String defValue) {
		return prefs().getString(KEY_SDCARD_PATH, defValue);
	}

	public static boolean putString(String sdcardPath) {
		return prefs().putString(KEY_SDCARD_PATH, sdcardPath);
	}
}
