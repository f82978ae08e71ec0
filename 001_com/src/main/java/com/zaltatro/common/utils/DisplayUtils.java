package com.zaltatro.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.common.app.KGCommonApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display, device and small runtime helpers. Sizes are measured from the Context's
 * DisplayMetrics; the calls without a Context use the application context. Screen, soft-input
 * and network answers come from DeviceUtils and NetworkUtils.
 */
public class DisplayUtils {

	private static Context app() {
		return KGCommonApplication.getContext();
	}

	private static DisplayMetrics metrics(Context context) {
		Context c = context != null ? context : app();
		return c.getResources().getDisplayMetrics();
	}

	// ---------------------------------------------------------------- dp, sp and px

	/** dp to px, rounded to the nearest pixel. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * metrics(context).density + 0.5f);
	}

	public static int dip2px(float dp) {
		return dip2px(null, dp);
	}

	public static int dip2pxDefault(int dp) {
		return dip2px(null, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dipToPx(float dp) {
		return dip2px(null, dp);
	}

	public static int dp(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(float dp) {
		return dip2px(null, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(float dp) {
		return dip2px(null, dp);
	}

	public static int dpToPxDefault(float dp) {
		return dip2px(null, dp);
	}

	public static int toPx(Context context, int dp) {
		return dip2px(context, dp);
	}

	public static int toPx(int dp) {
		return dip2px(null, dp);
	}

	public static int toPixels(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int a(float dp) {
		return dip2px(null, dp);
	}

	public static int px2dip(Context context, int px) {
		return (int) (px / metrics(context).density + 0.5f);
	}

	public static int sp2px(Context context, int sp) {
		return (int) (sp * metrics(context).scaledDensity + 0.5f);
	}

	public static float getDensity() {
		return metrics(null).density;
	}

	public static int getScreenDpi(Context context) {
		return metrics(context).densityDpi;
	}

	public static int getDimensionPixelSize(Context context, int resId) {
		return (context != null ? context : app()).getResources().getDimensionPixelSize(resId);
	}

	// ---------------------------------------------------------------- screen

	/** {width, height} in px. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = metrics(context);
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int getDisplayWidth(Context context) {
		return getScreenWidth(context);
	}

	/** The status bar height from the system dimen, 0 when the system has none. */
	public static int getStatusBarHeight(Context context) {
		Context c = context != null ? context : app();
		int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight() {
		return getStatusBarHeight(null);
	}

	public static int getStatusBarHeightPx() {
		return getStatusBarHeight(null);
	}

	public static int getNavigationBarHeight(Context context) {
		return DeviceUtils.getNavigationBarHeight(context);
	}

	public static boolean hasNavigationBar(Context context) {
		return DeviceUtils.hasNavigationBar(context);
	}

	/** Cuts text so that it fits in width px when drawn with the paint. */
	public static String clipToWidth(Paint paint, String text, float width) {
		if (text == null || paint == null) {
			return "";
		}
		int count = paint.breakText(text, true, Math.max(0, width), null);
		return text.substring(0, count);
	}

	public static String clipTextToWidth(Paint paint, String text, float width) {
		return clipToWidth(paint, text, width);
	}

	// ---------------------------------------------------------------- soft input and views

	public static void hideSoftInput(Activity activity) {
		if (activity != null) {
			DeviceUtils.hideActivitySoftInput(activity);
		}
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	public static void hideSoftInput(Context context, EditText editText) {
		DeviceUtils.hideSoftInput(context, editText);
	}

	public static void showSoftInput(Activity activity, EditText editText) {
		if (activity == null || editText == null) {
			return;
		}
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Disables the view for the given milliseconds, so that a second tap does nothing. */
	public static void preventDoubleClick(final View view, int millis) {
		if (view == null) {
			return;
		}
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, millis);
	}

	public static void preventRepeatClick(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static void a(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static void blockClick(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static void blockClicks(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static void debounceClick(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static void disableClickFor(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static void disableViewFor(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static void lockViewFor(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static void throttleClick(View view, int millis) {
		preventDoubleClick(view, millis);
	}

	public static boolean isActivityAlive(Activity activity) {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	public static boolean isValidActivity(Activity activity) {
		return isActivityAlive(activity);
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	// ---------------------------------------------------------------- time

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long getCurrentMillis() {
		return System.currentTimeMillis();
	}

	public static long getNowMillis() {
		return System.currentTimeMillis();
	}

	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	public static long getSystemTime() {
		return System.currentTimeMillis();
	}

	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	public static String formatTime(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	// ---------------------------------------------------------------- device and app

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDevice() {
		return Build.DEVICE;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getCpuAbi() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	private static PackageInfo packageInfo(Context context) {
		Context c = context != null ? context : app();
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** The app's version code, 0 when the package cannot be read. */
	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static int getAppVersionCode(Context context) {
		return getVersionCode(context);
	}

	public static int getVersionCode() {
		return getVersionCode(null);
	}

	/** The app's version name, "" when the package cannot be read. */
	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getVersionName() {
		return getVersionName(null);
	}

	// ---------------------------------------------------------------- network

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isConnected(context != null ? context : app());
	}

	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(null);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isOnline(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetAvailable(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		return DeviceUtils.isWifiConnected(context != null ? context : app());
	}

	public static boolean isWifi(Context context) {
		return isWifiConnected(context);
	}

	/** Connected, but not over Wi-Fi. */
	public static boolean isMobileNetwork(Context context) {
		return isNetworkAvailable(context) && !isWifiConnected(context);
	}

	// ---------------------------------------------------------------- text

	/** A byte count as "1.5M", "300K" or "20B". */
	public static String formatSize(long bytes) {
		return StringUtils.formatSize(bytes);
	}

	public static String formatFileSize(long bytes) {
		return StringUtils.formatSize(bytes);
	}

	/** A per-user cache key: "userId_name". */
	public static String concat(long userId, String name) {
		return userId + "_" + name;
	}

	public static String buildKey(long userId, String name) {
		return concat(userId, name);
	}

	/** The parts joined with "_". */
	public static String buildKey(Object... parts) {
		return parts == null ? "" : TextUtils.join("_", parts);
	}
}
