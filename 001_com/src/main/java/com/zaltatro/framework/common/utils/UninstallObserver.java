package com.zaltatro.framework.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.UserManager;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.relinker.NativeLibLoader;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Uninstall page observer.
 */
public class UninstallObserver {

	/**
	 * Used as both the asset name and the extracted file name, and also passed to the native call.
	 */
	private static String binaryName = "kugou_uoc";

	/**
	 * Load the NDK library.
	 *
	 * @return The NDK library has been loaded successfully.
	 */
	public static boolean loadNativeLibrary() {
		// Catching Throwable also covers UnsatisfiedLinkError, which is an Error, not an
		// Exception.
		try {
			NativeLibLoader.loadLibrary(KGCommonApplication.getContext(), NativeLibName.LIB_KGUO);
			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Set the uninstall page for the app.
	 */
	public static void showUninstallPage(Context context) {
		// Only for versions below Android 5.0.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			return;
		}

		// A config value of 0 turns this feature off.
		if (ConfigManager2.getInstance().getInt(AppConfigKeys.listenSwitchparamUninstall) == 0) {
			return;
		}

		String switchFolderPath = Environment
				.getExternalStorageDirectory().getPath();
		String uninstallURL = "http://m.app.example/webapp/uninstall/index.html?" +
				"channel=" + DisplayUtils.getChannelId(context.getApplicationContext())
				+ "'&'imei=" + DisplayUtils.getDeviceId(context.getApplicationContext())
				+ "'&'versions=" + DisplayUtils.getVersionCode(context.getApplicationContext());
		try {
			// Only the model is URL-encoded. If encoding fails, the URL is sent without a model.
			uninstallURL += "'&'model=" + URLEncoder.encode(DisplayUtils.getModel(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both marker file paths sit at the root of external storage.
		String switchFile = switchFolderPath + '/' + "uninstall_switch";
		String noticeFile = switchFolderPath + '/' + "uninstall_url";

		runUninstallCommand(context.getApplicationContext(), uninstallURL, switchFile, noticeFile);
	}

	/**
	 * 运行uninstall c++命令行程序
	 */
	public static void runUninstallCommand(Context context, String uninstallURL, String switchFile, String noticeFile) {
		// Without the native library, nothing is extracted or run.
		if (TextUtils.isEmpty(uninstallURL) || !loadNativeLibrary()) {
			return;
		}

		String uohPath = context.getFilesDir().getAbsolutePath() + File.separator + binaryName;
		// The app's lib directory, a sibling of the files directory.
		String objectPath = context.getFilesDir().getParent() + File.separator + "lib";
		String tempID = getUserSerialNumber(context);


		// force is true, so the binary is extracted again and overwritten on every call.
		extractBinary(context, uohPath, true);

		try {
			runCommand(uohPath, binaryName, objectPath, uninstallURL, tempID, switchFile, noticeFile);
		} catch (Exception ex) {
			// UnsatisfiedLinkError is not an Exception, so it needs its own catch.
			ex.printStackTrace();
		} catch (UnsatisfiedLinkError ex) {
			// Native method unavailable; ignore.
		}
	}

	/**
	 * Extract the uninstall program from the assets.
	 */
	private static void extractBinary(Context context, String uohFile, boolean force) {
		File file;
		InputStream is = null;
		OutputStream os = null;

		try {
			file = new File(uohFile);

			// If it had been exist, return directly.
			if (!force && file.exists() && file.isFile()) {
				return;
			}

			// The delete result is ignored; the stream below recreates the file either way.
			file.delete();

			is = context.getAssets().open(binaryName);
			os = new java.io.FileOutputStream(file);

			byte[] buffer = new byte[8192];
			int len;

			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}

			// Change the mode.
			Runtime.getRuntime().exec("chmod 755 " + file.getAbsolutePath());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Both streams are closed even when copying fails partway.
			CursorUtils.safeClose(is);
			CursorUtils.safeClose(os);
		}
	}

	/**
	 * Get the serial number of the usermanager.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static String getUserSerialNumber(Context context) {
		String tempID = "";

		// Below API 17, or when the lookup fails, an empty ID is passed on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				tempID = String.valueOf(((UserManager)context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(android.os.Process.myUserHandle()));
			} catch (Exception ex) {
				return "";
			}
		}

		return tempID;
	}

	private static native void runCommand(String uohPath, String binaryName, String objectPath,
										  String uninstallURL, String tempID, String switchFile,
										  String noticeFile);
}
