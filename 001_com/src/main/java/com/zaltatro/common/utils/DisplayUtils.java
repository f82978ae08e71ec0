package com.zaltatro.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.smtt.sdk.WebView;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.framework.statistics.report.ExceptionReporter;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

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

	/** px to sp, for setTextSize in sp of a size given in px. */
	public static float px2sp(Context context, float px) {
		return px / metrics(context).scaledDensity;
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

	/** 0 for a screen 1080 px wide or more, 1 for 720 px or more, else 2. */
	public static int getScreenSizeLevel(Context context) {
		int width = Math.min(getScreenWidth(context), getScreenHeight(context));
		return width >= 1080 ? 0 : width >= 720 ? 1 : 2;
	}

	/** "widthxheight@dpi", for logs. */
	public static String getScreenDescription(Context context) {
		DisplayMetrics dm = metrics(context);
		return dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi;
	}

	/** mdpi or lower. */
	public static boolean isLowDensity(float density) {
		return density <= 1.0f;
	}

	public static boolean isPhoneMode(Context context) {
		int size = ctx(context).getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The px size of a notification's large icon. */
	public static int getNotificationIconSize(Context context) {
		return ctx(context).getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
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

	/** Focuses the field and asks for the soft keyboard; any context reaches the input service. */
	public static void showSoftInput(Context context, EditText editText) {
		if (context == null || editText == null) {
			return;
		}
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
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

	/** The context can still show a dialog: not null, and a living activity when it is one. */
	public static boolean isAvailable(Context context) {
		return context != null && (!(context instanceof Activity) || isActivityAlive((Activity) context));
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

	/** Today as "yyyy-MM-dd". */
	public static String getToday() {
		return formatTime("yyyy-MM-dd", System.currentTimeMillis());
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

	/** Connected and not in offline mode; no prompt. */
	public static boolean isNetworkReady(Context context) {
		return NetworkUtils.isNetworkReady(ctx(context));
	}

	/** As isNetworkReady, but tells the user why not: the no-network toast or the offline prompt. */
	public static boolean checkNetworkAvailable(Context context) {
		return NetworkUtils.ensureNetworkAvailable(context);
	}

	/** As checkNetworkAvailable, and false on a mobile network while traffic protection is on. */
	public static boolean checkNetworkForMobile(Context context) {
		return checkNetworkAvailable(context) && !isTrafficProtected(context);
	}

	/** The user turned on offline mode. */
	public static boolean isOfflineMode(Context context) {
		return AudioSettingsPreferences.getInstance().isOfflineMode();
	}

	/** On a mobile network with traffic protection on: online playing stops. */
	public static boolean isTrafficProtected(Context context) {
		return isMobileNetwork(context) && CommonSettingPrefs.getInstance().isTrafficProtected();
	}

	/**
	 * The network type as a number: 0 no network, 1 connected over an unknown type, 2 Wi-Fi,
	 * 3 2G, 4 3G, 5 4G, 6 5G; so a value above 2 is a mobile network.
	 */
	public static int getNetworkTypeValue(Context context) {
		String type = getNetworkType(context);
		if ("nonetwork".equals(type)) {
			return 0;
		} else if ("wifi".equals(type)) {
			return 2;
		} else if (type != null && type.length() == 2 && type.charAt(1) == 'G' && Character.isDigit(type.charAt(0))) {
			return type.charAt(0) - '0' + 1;
		}
		return isNetworkAvailable(context) ? 1 : 0;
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

	public static String truncate(String text, int maxChars) {
		if (text == null || text.length() <= maxChars) {
			return text;
		}
		return text.substring(0, Math.max(0, maxChars));
	}

	/** text cut to at most maxBytes bytes in the default charset, never splitting a character. */
	public static String truncateBytes(String text, int maxBytes) {
		if (text == null) {
			return null;
		}
		int bytes = 0;
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			bytes += new String(Character.toChars(text.codePointAt(i))).getBytes().length;
			if (bytes > maxBytes) {
				return text.substring(0, i);
			}
		}
		return text;
	}

	public static boolean isSame(String a, String b) {
		return TextUtils.equals(a, b);
	}

	/** A config switch: "1" or "true" (any case) is on. */
	public static boolean toBoolean(String value) {
		return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
	}

	/** A file's name without its folder and extension. */
	public static String getNameFromPath(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The exception's class and message, for logs and reports. */
	public static String getExceptionMessage(Throwable t) {
		return t == null ? "" : t.getClass().getSimpleName() + ": " + t.getMessage();
	}

	/** The file format a song of this quality comes in: flac from lossless up, else defaultFormat. */
	public static String getFormatName(int quality, String defaultFormat) {
		if (quality == AudioQuality.QUALITY_SUPER.getCode() || quality == AudioQuality.QUALITY_HI_RES.getCode()) {
			return "flac";
		} else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
			return "dsf";
		}
		return defaultFormat;
	}

	// ---------------------------------------------------------------- play queues

	private static String keyOf(Object item) {
		if (item instanceof KGMusicWrapper) {
			KGMusicWrapper wrapper = (KGMusicWrapper) item;
			return wrapper.getHash() + "|" + wrapper.getLocalFilePath();
		} else if (item instanceof KGFile) {
			KGFile file = (KGFile) item;
			return file.getHash() + "|" + file.getFilePath();
		}
		return String.valueOf(item);
	}

	/** A queue as text: each song's hash and path, joined; other objects as String.valueOf. */
	public static String objectToString(Object queue) {
		if (!(queue instanceof Object[])) {
			return String.valueOf(queue);
		}
		StringBuilder sb = new StringBuilder();
		for (Object item : (Object[]) queue) {
			sb.append(keyOf(item)).append(',');
		}
		return sb.toString();
	}

	/** The hash that identifies a play queue: the MD5 of its length and its first max songs. */
	public static String joinIds(Object[] queue, int max) {
		if (queue == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder().append(queue.length).append(':');
		for (int i = 0; i < queue.length && i < max; i++) {
			sb.append(keyOf(queue[i])).append(',');
		}
		return Md5Helper.getMd5(sb.toString());
	}

	/** The queue hash of an array of songs, as joinIds makes it when a queue is set. */
	public static String hashOf(Object queue) {
		return queue instanceof Object[] ? joinIds((Object[]) queue, 20) : "";
	}

	/** A mobile number: 11 digits starting with 1. */
	public static boolean isValidPhone(String number) {
		return number != null && number.matches("1\\d{10}");
	}

	// ---------------------------------------------------------------- ids and app info

	private static Context ctx(Context context) {
		return context != null ? context : app();
	}

	public static DeviceInfo2 getDeviceInfo(Context context) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.buildDeviceInfo(ctx(context));
	}

	/** The device id: the telephony id where it may be read, else the stored or generated one. */
	public static String getDeviceId(Context context) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.getImei(ctx(context));
	}

	public static String getDeviceId() {
		return getDeviceId(null);
	}

	/** As getDeviceId, read afresh when useCache is false. */
	public static String getDeviceId(boolean useCache) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.getImeiWithPermission(useCache, app());
	}

	/** The machine id that requests send as "mid": the device id's MD5 as a decimal number. */
	public static String getMid(Context context) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.hexToDecimal(getDeviceId(context));
	}

	/** The platform code from res/raw/platform, "0" when there is none. */
	public static String getPlatform(Context context) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.getPlatformName(ctx(context));
	}

	/** The install channel. */
	public static String getChannelId(Context context) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.getChannel(ctx(context));
	}

	/** "wifi", "2G", "3G", "4G", "5G", "nonetwork" or "unknown". */
	public static String getNetworkType(Context context) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.getNetworkType(ctx(context));
	}

	public static String getNetworkType() {
		return getNetworkType(null);
	}

	/** The SIM's operator code (MCC+MNC), "00000" when no SIM is ready. */
	public static String getOperator(Context context) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.getSimOperator(ctx(context));
	}

	public static String getOperator() {
		return getOperator(null);
	}

	/** The operator code of the network the phone is registered on. */
	public static String getNetworkOperator(Context context) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.getNetworkOperator(ctx(context));
	}

	/** The mobile network code: the SIM operator after its three-digit country code. */
	public static String getMnc(Context context) {
		String operator = getOperator(context);
		return operator != null && operator.length() > 3 ? operator.substring(3) : "";
	}

	/** The SIM's carrier: 1 China Mobile, 2 China Telecom, 3 China Unicom, 0 other or none. */
	public static int getCarrierType() {
		String operator = getOperator();
		if (operator == null) {
			return 0;
		} else if (operator.matches("4600[0247]|46008")) {
			return 1;
		} else if (operator.matches("4600[35]|46011")) {
			return 2;
		} else if (operator.matches("4600[169]")) {
			return 3;
		}
		return 0;
	}

	public static int getPhoneType() {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.getPhoneType2(app());
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager tm = (TelephonyManager) ctx(context).getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getMacAddress(boolean format) {
		return DeviceUtils.getMacAddress(app(), format);
	}

	/** The version code as text, as requests send it in "clientver". */
	public static String getClientVersion(Context context) {
		return String.valueOf(getVersionCode(context));
	}

	public static String getClientVersion() {
		return getClientVersion(null);
	}

	/** The app id of the user SDK parameters in the config, 0 when unset. */
	public static long getAppId() {
		try {
			return Long.parseLong(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The app key that signs requests, from the config. */
	public static String getSignKey() {
		String key = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
		return key == null ? "" : key;
	}

	/** The text that a request key is the MD5 of: appid, appkey, client version and time joined. */
	public static String buildSignSource(Object appId, String appKey, long clientVer, long clientTime) {
		return String.valueOf(appId) + appKey + clientVer + clientTime;
	}

	public static String buildSignSource(Object appId, String appKey, long clientVer, long clientTime, String mid) {
		return buildSignSource(appId, appKey, clientVer, clientTime) + mid;
	}

	/** The logged-in user's id as text, "0" when no one is logged in. */
	public static String getUserId(Context context) {
		return String.valueOf(UserVipHelper.getUserId());
	}

	public static boolean isLoginRequired(Context context) {
		return !UserVipHelper.hasLoginUser();
	}

	/** The app was installed over an earlier version. */
	public static boolean isCoverInstall(Context context) {
		return SettingPreferences.getInstance().isCover();
	}

	public static String getAppName() {
		Context c = app();
		return String.valueOf(c.getApplicationInfo().loadLabel(c.getPackageManager()));
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			return ctx(context).getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isAppInstalled(String packageName) {
		return isAppInstalled(null, packageName);
	}

	public static void installApk(Context context, String path) {
		SystemUtils.installApk(ctx(context), path);
	}

	/** Some activity answers the intent. */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return intent != null && !ctx(context).getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** Opens the url in the browser. */
	public static void openUrl(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Context c = ctx(context);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(c instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			c.startActivity(intent);
		} catch (Exception e) {
			DebugLog.e("DisplayUtils", "cannot open " + url + ": " + e);
		}
	}

	/** A raw resource read as text in charset, "" when it cannot be read. */
	public static String readRawResource(Context context, int resId, String charset) {
		return com.zaltatro.android.support.dexfail.DeviceInfoUtils.readRawResource(ctx(context), resId, charset);
	}

	// ---------------------------------------------------------------- ROMs

	/**
	 * This device is the given model: Build.MODEL equals model and Build.DEVICE equals device,
	 * ignoring case; a null manufacturer matches any maker.
	 */
	public static boolean matchDevice(String model, String device, String manufacturer) {
		return model != null && model.equalsIgnoreCase(Build.MODEL)
				&& (device == null || device.equalsIgnoreCase(Build.DEVICE))
				&& (manufacturer == null || manufacturer.equalsIgnoreCase(Build.MANUFACTURER));
	}

	private static String prop(String key) {
		String value = SystemPropertyUtil.getSystemProperty(key);
		return value == null ? "" : value;
	}

	public static String getMiuiVersion() {
		return prop("ro.miui.ui.version.name");
	}

	public static boolean isMiui() {
		return !TextUtils.isEmpty(getMiuiVersion());
	}

	public static String getEmuiVersion() {
		return prop("ro.build.version.emui");
	}

	public static String getColorOsVersion() {
		return prop("ro.build.version.opporom");
	}

	public static String getVivoOsVersion() {
		return prop("ro.vivo.os.version");
	}

	/** Build.DISPLAY on Flyme ("Flyme 8.0.5.0A"), else "". */
	public static String getFlymeVersion() {
		String display = Build.DISPLAY;
		return display != null && display.toLowerCase(Locale.ROOT).contains("flyme") ? display : "";
	}

	/** The name of the maker's ROM, found once. */
	public static String cachedRomName;

	/** "miui", "emui", "coloros", "funtouch", "flyme", or Build.MANUFACTURER on other ROMs. */
	public static String getRomName() {
		String name;
		if (isMiui()) {
			name = "miui";
		} else if (!TextUtils.isEmpty(getEmuiVersion())) {
			name = "emui";
		} else if (!TextUtils.isEmpty(getColorOsVersion())) {
			name = "coloros";
		} else if (!TextUtils.isEmpty(getVivoOsVersion())) {
			name = "funtouch";
		} else if (!TextUtils.isEmpty(getFlymeVersion())) {
			name = "flyme";
		} else {
			name = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
		}
		cachedRomName = name;
		return name;
	}

	/** The version of the ROM that getRomName names, else Build.DISPLAY. */
	public static String getRomVersion() {
		String name = getRomName();
		if ("miui".equals(name)) {
			return getMiuiVersion();
		} else if ("emui".equals(name)) {
			return getEmuiVersion();
		} else if ("coloros".equals(name)) {
			return getColorOsVersion();
		} else if ("funtouch".equals(name)) {
			return getVivoOsVersion();
		}
		return Build.DISPLAY == null ? "" : Build.DISPLAY;
	}

	public static boolean isHuaweiLockScreenSupported() {
		return !TextUtils.isEmpty(getEmuiVersion());
	}

	// ---------------------------------------------------------------- image URLs

	/** An image url sized for its size type: 1 the small cover, else the large one. */
	public static String getSizedImageUrl(Context context, String url, int sizeType, boolean flag) {
		return SystemUtils.formatImageUrl(context, url, sizeType, flag);
	}

	/** A banner image url sized to the screen width. */
	public static String getImageUrl(Context context, String url) {
		return StringUtils.getSizedImageUrl(url, getScreenWidth(context));
	}

	/** The px size of a cover image of the given size type, as getSizedImageUrl asks for it. */
	public static int getImageSize(Context context, int sizeType, boolean flag) {
		return sizeType == 1 ? 150 : 400;
	}

	public static int getImageSize(Context context) {
		return getImageSize(context, 2, false);
	}

	// ---------------------------------------------------------------- screen and views

	/** {width, height} of the whole display, system bars included. */
	public static int[] getRealScreenSize(Context context) {
		WindowManager wm = (WindowManager) ctx(context).getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getRealMetrics(dm);
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static int getTitleBarHeight(Context context) {
		return getDimensionPixelSize(context, R.dimen.common_title_bar_height);
	}

	public static int getTitleBarHeight() {
		return getTitleBarHeight(null);
	}

	/** The title bar with the status bar above it. */
	public static int getTitleAreaHeight() {
		return getTitleBarHeight() + getStatusBarHeight();
	}

	/** Sets the view's height to the status bar height. */
	public static void setStatusBarHeight(View view, Context context) {
		SystemUtils.setStatusBarHeight(view, context instanceof Activity ? (Activity) context : null);
	}

	private static final Set<View> FITTED_VIEWS = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

	/**
	 * Moves a view that sits under a status bar drawn over the content (API 19 and up) below it:
	 * the top padding grows by the status bar height, and a fixed height with it. Each view is
	 * fitted once, so a repeated call (as from onResume) changes nothing.
	 */
	public static void fitStatusBar(View view, Context context) {
		int offset = SystemUtils.getStatusBarOffset(context != null ? context : app());
		if (view == null || offset <= 0 || !FITTED_VIEWS.add(view)) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null && lp.height > 0) {
			lp.height += offset;
			view.setLayoutParams(lp);
		}
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + offset, view.getPaddingRight(), view.getPaddingBottom());
	}

	/** Gives the view the height (px) and paddings; fitStatusBar(view, context) can then fit it anew. */
	public static void fitStatusBar(View view, Context context, int height, int left, int top, int right, int bottom) {
		if (view == null) {
			return;
		}
		FITTED_VIEWS.remove(view);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			lp.height = height;
		}
		view.setLayoutParams(lp);
		view.setPadding(left, top, right, bottom);
	}

	/** The height of a list's slide header: the title area over the header's bottom bar. */
	public static int getSlideHeaderHeight() {
		int top = Build.VERSION.SDK_INT >= 19 ? getTitleAreaHeight() : getTitleBarHeight();
		return top + getDimensionPixelSize(null, R.dimen.bills_detail_slideheader_bottombar_content_height);
	}

	/** The display has a cutout (API 29 and up report it). */
	public static boolean isNotchScreen() {
		if (Build.VERSION.SDK_INT < 29) {
			return false;
		}
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		return wm != null && wm.getDefaultDisplay().getCutout() != null;
	}

	/** A tall full-screen display: the long side is at least twice the short one (18:9 and up). */
	public static boolean isFullScreenSupported() {
		int[] size = getRealScreenSize(null);
		int shortSide = Math.min(size[0], size[1]);
		return shortSide > 0 && Math.max(size[0], size[1]) >= 2 * shortSide;
	}

	/** The screen is now wider than it is high. */
	public static boolean isWideDisplay() {
		DisplayMetrics dm = metrics(null);
		return dm.widthPixels > dm.heightPixels;
	}

	/** From Android 8 on the player notification uses the system's media style. */
	public static boolean shouldUseMediaNotification() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static boolean shouldUseNormalNotification() {
		return !shouldUseMediaNotification();
	}

	/** The web view's settings: JavaScript on, file access as asked, no saved passwords. */
	public static void configureWebView(WebView webView, boolean allowFileAccess) {
		if (webView == null) {
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(allowFileAccess);
	}

	/** A tablet: the screen layout is large or more. */
	public static boolean isPad() {
		int size = app().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isNightMode(Context context) {
		int mode = ctx(context).getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return mode == Configuration.UI_MODE_NIGHT_YES;
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) ctx(context).getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isInteractive();
	}

	public static boolean isScreenOn() {
		return isScreenOn(null);
	}

	public static boolean canDrawOverlays(Context context) {
		return Settings.canDrawOverlays(ctx(context));
	}

	public static boolean isNotificationEnabled(Context context) {
		NotificationManager nm = (NotificationManager) ctx(context).getSystemService(Context.NOTIFICATION_SERVICE);
		return nm != null && nm.areNotificationsEnabled();
	}

	/** An empty menu that items can be added to. */
	public static Menu createMenu(Context context) {
		return new PopupMenu(ctx(context), null).getMenu();
	}

	public static String getLocaleLanguage(Context context) {
		return ctx(context).getResources().getConfiguration().locale.getLanguage();
	}

	// ---------------------------------------------------------------- audio

	public static int getMusicVolume(Context context) {
		AudioManager am = (AudioManager) ctx(context).getSystemService(Context.AUDIO_SERVICE);
		return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public static boolean isVolumeMax(Context context) {
		AudioManager am = (AudioManager) ctx(context).getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.getStreamVolume(AudioManager.STREAM_MUSIC) >= am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/** Sound goes to a wired headset or a Bluetooth headset. */
	public static boolean isEarphoneMode(Context context) {
		AudioManager am = (AudioManager) ctx(context).getSystemService(Context.AUDIO_SERVICE);
		return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn());
	}

	// ---------------------------------------------------------------- storage, memory, process

	/** External storage is mounted. */
	public static boolean hasSDCard() {
		return SystemUtils.hasSdCard();
	}

	/** Free external storage in MB. */
	public static long getAvailableSpaceMb() {
		return SystemUtils.getAvailableSpace();
	}

	/** The external storage root, null when none is mounted. */
	public static String getSdcardPath() {
		return hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
	}

	/** The folder that songs download to, as set in the settings. */
	public static String getDownloadDir(Context context) {
		return AudioSettingsPreferences.getInstance().getDownloadedFolder();
	}

	public static boolean hasEnoughSpace(int mb) {
		return getAvailableSpaceMb() >= mb;
	}

	/** Available memory in MB. */
	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) ctx(context).getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem >> 20;
	}

	/** Total memory in MB. */
	public static long getTotalMemory() {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem >> 20;
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) ctx(context).getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || className == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** One of this app's processes is in the foreground. */
	public static boolean isAppForeground(Context context) {
		Context c = ctx(context);
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& info.processName != null && info.processName.startsWith(c.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAppForeground() {
		return isAppForeground(null);
	}

	public static String getStackTraceString(Throwable t) {
		return Log.getStackTraceString(t);
	}

	private static final Random RANDOM = new Random();

	/** True with the given chance, 0 to 1. */
	public static boolean checkRatio(float ratio) {
		return RANDOM.nextFloat() < ratio;
	}

	/** True with the given chance in percent. */
	public static boolean isHitPercent(float percent) {
		return RANDOM.nextFloat() * 100f < percent;
	}

	/** The build's version name says it is a beta, e.g. "10.2.0-beta". */
	public static boolean isBetaVersion() {
		String name = getVersionName();
		return name != null && name.toLowerCase(Locale.US).contains("beta");
	}

	/** The device model as the update server takes it: trimmed, inner spaces as "_". */
	public static String formatModel(String model) {
		return model == null ? "" : model.trim().replaceAll("\\s+", "_");
	}

	/** The number of crash logs that the crash handler has written. */
	public static int getCrashCount(Context context) {
		File[] logs = new File(CommonConstants.CRASH_LOG_DIR).listFiles();
		return logs == null ? 0 : logs.length;
	}

	public static String getUuid(Context context) {
		return CommonSettingPrefs.getInstance().getUuid();
	}

	private static volatile long serverTimeOffset;

	/** Keeps the server's clock (seconds) as an offset from this device's clock. */
	public static void saveServerTime(long serverSeconds) {
		if (serverSeconds > 0) {
			serverTimeOffset = serverSeconds - System.currentTimeMillis() / 1000;
		}
	}

	/** The server's time now in seconds, the device's time before a server time was saved. */
	public static long getServerTime() {
		return System.currentTimeMillis() / 1000 + serverTimeOffset;
	}

	/** Less free storage than a song's cache needs. */
	public static boolean isStorageFull() {
		return hasSDCard() && getAvailableSpaceMb() < MIN_FREE_SPACE_MB;
	}

	private static final int MIN_FREE_SPACE_MB = 10;

	/** The music recognition SDK's app id, from the manifest's meta-data; 0 when none is set. */
	public static long getMusicHunterAppId() {
		Bundle meta = metaData();
		return meta != null ? meta.getInt("MUSIC_HUNTER_APPID", 0) : 0;
	}

	public static String getMusicHunterAppKey() {
		Bundle meta = metaData();
		return meta != null ? meta.getString("MUSIC_HUNTER_APPKEY", "") : "";
	}

	private static Bundle metaData() {
		try {
			Context c = app();
			return c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Sends an error event with its text to the exception report. */
	public static void report(int eventId, String content) {
		new ExceptionReporter(app()).reportException(eventId, content);
	}

	// ---------------------------------------------------------------- prompts

	/** The user has to log in first: opens the login screen. */
	public static void showLoginDialog(Context context) {
		Context c = ctx(context);
		Intent intent = new Intent(c, KgUserLoginAndRegActivity.class);
		if (!(c instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(intent);
	}

	/** Offline mode stops the job: opens the prompt that can turn networking back on. */
	public static void showOfflineDialog(Context context) {
		SystemUtils.showOfflineDialog(ctx(context));
	}

	/** The service is not open to this user now. */
	public static void showServiceUnavailable(Context context) {
		ToastUtils.showToast(ctx(context), "服务暂不可用");
	}

	/** On a mobile network, asks before the job uses data; confirm runs onConfirm. */
	public static void showMobileWarning(Context context, String confirmText, View.OnClickListener onConfirm) {
		showMobileWarning(context, confirmText, onConfirm, null);
	}

	/** As the project's two-listener dialogs: the first listener is the positive button's, the second the negative's. */
	public static void showMobileWarning(Context context, String confirmText, View.OnClickListener onConfirm,
			View.OnClickListener onCancel) {
		if (context instanceof Activity) {
			SystemUtils.showMobileDataDialog((Activity) context, TextUtils.isEmpty(confirmText) ? "继续" : confirmText, onConfirm, onCancel);
		} else {
			SystemUtils.showMobileDataTip(context, confirmText);
		}
	}

	/** The same prompt; onDismiss runs when it closes, whichever way. */
	public static void showMobileWarning(Context context, String confirmText, View.OnClickListener onConfirm,
			View.OnClickListener onCancel, DialogInterface.OnDismissListener onDismiss) {
		if (context instanceof Activity) {
			SystemUtils.showMobileDataDialog((Activity) context, TextUtils.isEmpty(confirmText) ? "继续" : confirmText, onConfirm, onCancel, onDismiss);
		} else {
			SystemUtils.showMobileDataTip(context, confirmText);
		}
	}

	/** The same prompt for a job of the given kind (1: a download). */
	public static void showMobileWarning(Context context, String confirmText, int type, View.OnClickListener onConfirm) {
		showMobileWarning(context, confirmText, onConfirm);
	}

	public static void showMobileWarning(Context context, String confirmText) {
		showMobileWarning(context, confirmText, null);
	}

	/** On a mobile network a job asks before it uses data. */
	public static boolean needsTrafficConfirm(Context context) {
		return SystemUtils.needMobileDataConfirm(context);
	}

	public static void openNetworkSettings(Context context) {
		Context c = ctx(context);
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		if (!(c instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			c.startActivity(intent);
		} catch (Exception e) {
			DebugLog.e("DisplayUtils", "no network settings: " + e);
		}
	}

	// ---------------------------------------------------------------- install, prompts and small helpers

	/**
	 * This start runs a newer (or other) version than the one the last start stored
	 * (CommonSettingPrefs' version code); a first install, with no code stored, is no upgrade.
	 */
	public static boolean isUpgradeInstall(Context context) {
		int last = CommonSettingPrefs.getInstance().getVersionCode();
		return last > 0 && last != getVersionCode(context);
	}

	/** A title bar of the given height (px) that is then fitted under the status bar. */
	public static void fitTitleBar(View view, Context context, int titleBarHeight) {
		if (view == null) {
			return;
		}
		int top = view.getPaddingTop();
		if (FITTED_VIEWS.contains(view)) {
			top -= SystemUtils.getStatusBarOffset(context != null ? context : app());
		}
		fitStatusBar(view, context, titleBarHeight, view.getPaddingLeft(), top,
				view.getPaddingRight(), view.getPaddingBottom());
		fitStatusBar(view, context);
	}

	/** As checkNetworkAvailable; with prompt false only checks, as isNetworkReady. */
	public static boolean checkNetworkAvailable(Context context, boolean prompt) {
		return prompt ? checkNetworkAvailable(context) : isNetworkReady(context);
	}

	/** A tip dialog with the message and an OK button that runs onConfirm (may be null). */
	public static void showTips(Context context, String message, final View.OnClickListener onConfirm, boolean cancelable) {
		if (!(context instanceof Activity) || !isActivityAlive((Activity) context)) {
			ToastUtils.showToast(ctx(context), message);
			return;
		}
		new android.app.AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						if (onConfirm != null) {
							onConfirm.onClick(null);
						}
					}
				})
				.show();
	}

	public static void showNoNetworkToast(Context context) {
		ToastUtils.showToast(ctx(context), R.string.no_network);
	}

	public static int getMaxMusicVolume(Context context) {
		AudioManager am = (AudioManager) ctx(context).getSystemService(Context.AUDIO_SERVICE);
		return am == null ? 0 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/** The system's ringtone (1), notification (2) or alarm (4) sound, as RingtoneManager types them. */
	public static Uri getRingtoneUri(Context context, int type) {
		return android.media.RingtoneManager.getActualDefaultRingtoneUri(ctx(context), type);
	}

	/** The soft keyboard is open for the activity's focused view. */
	public static boolean isSoftInputShown(Activity activity) {
		View focus = activity == null ? null : activity.getCurrentFocus();
		InputMethodManager imm = activity == null ? null
				: (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		return focus != null && imm != null && imm.isActive(focus);
	}

	public static String toSafeString(String text) {
		return text == null ? "" : text;
	}

	private static final int CLICK_INTERVAL_MS = 500;
	private static long lastClickTime;

	/** A second click within half a second of the last one; each call counts as a click. */
	public static synchronized boolean isClickTooFrequent() {
		long now = android.os.SystemClock.elapsedRealtime();
		boolean tooFrequent = now - lastClickTime < CLICK_INTERVAL_MS;
		lastClickTime = now;
		return tooFrequent;
	}

	/** The SIM's subscriber id, "" when it cannot be read (no SIM or no permission). */
	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx(context).getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The Huawei push app id from the manifest's meta-data ("appid=..."), "" when none is set. */
	public static String getHwPushAppId() {
		Bundle meta = metaData();
		Object value = meta != null ? meta.get("com.huawei.hms.client.appid") : null;
		String id = value == null ? "" : String.valueOf(value);
		return id.startsWith("appid=") ? id.substring(6) : id;
	}

	/** Today as the number yyyyMMdd, e.g. 20240131, as dated limits are written. */
	public static int getCurrentDate() {
		return Integer.parseInt(formatTime("yyyyMMdd", System.currentTimeMillis()));
	}

	/** The part of a skin wallpaper that the title area shows: status bar and title bar, px. */
	public static float getTopBarHeight() {
		return getTitleAreaHeight();
	}

	/** The part of a skin wallpaper that the bottom playing bar shows, px. */
	public static float getBottomBarHeight() {
		return getDimensionPixelSize(null, R.dimen.kg_playing_bar_min_height);
	}

	// ---------------------------------------------------------------- switches held in the settings

	/** A switch that the common settings hold under the member's own name. */
	private static boolean settingOn(String key, boolean defValue) {
		return CommonSettingPrefs.getInstance().getBoolean(key, defValue);
	}

	public static boolean ignoresEmptyAvatar() {
		return settingOn("ignores_empty_avatar", false);
	}

	public static boolean isBroadcastLongTime(Context context) {
		return settingOn("skin_broadcast_long_time", false);
	}

	public static boolean isDefaultTingTabEnabled() {
		return settingOn("default_ting_tab_enabled", true);
	}

	public static boolean isExtraTraceEnabled() {
		return settingOn("extra_trace_enabled", false);
	}

	public static boolean isFeatureLogEnabled() {
		return settingOn("feature_log_enabled", true);
	}

	public static boolean isForcedOn() {
		return settingOn("service_forced_on", false);
	}

	/** The listen card row of the recommend page, and its check, are on. */
	public static boolean isListenCardOpen() {
		return settingOn("listen_card_open", true);
	}

	public static boolean isSampleEnabled() {
		return settingOn("pmonitor_sample_enabled", false);
	}

	/** Sampling ratios are taken ten times over, for a build that collects more reports. */
	public static boolean shouldAmplifySample() {
		return settingOn("amplify_sample", false);
	}

	/** Skin name and boot sound are kept in the cache store instead of the preferences. */
	public static boolean isSkinCacheEnabled() {
		return settingOn("skin_cache_enabled", false);
	}

	public static boolean shouldStoreInCache() {
		return settingOn("settings_in_cache", false);
	}

	/** Statistics are sent whatever each request's own condition says. */
	public static boolean isStatForced() {
		return settingOn("stat_forced", false);
	}

	public static boolean isTraceAlwaysOn() {
		return settingOn("trace_always_on", false);
	}

	public static boolean isViperPresetDevice() {
		return settingOn("viper_preset_device", false);
	}

	public static boolean shouldDumpThreads() {
		return settingOn("crash_dump_threads", false);
	}

	public static boolean shouldShowPrompt(Context context) {
		return settingOn("ranking_login_prompt", false);
	}

	/** Times the gif splash has been shown, 0 while it has not. */
	public static int getGifShowCount(Context context) {
		return CommonSettingPrefs.getInstance().getInt("gif_show_count", 0);
	}

	/** The stored new-entry bill index; the caller takes 0 for anything outside 0..2. */
	public static int getNewEntryBillIndex() {
		return CommonSettingPrefs.getInstance().getInt("new_entry_bill_index", 0);
	}

	/** The stored screen-off event, -1 when none has been stored. */
	public static int getScreenOffEvent() {
		return CommonSettingPrefs.getInstance().getInt("screen_off_event", -1);
	}

	/** The recorder's play mode as its player's speed index, 0 the normal speed. */
	public static int getPlayMode(Context context) {
		return CommonSettingPrefs.getInstance().getInt("recorder_play_mode", 0);
	}

	/** The version code stored at the last start, as text; "-1" before the first. */
	public static String getLastVersionCode(Context context) {
		return String.valueOf(CommonSettingPrefs.getInstance().getVersionCode());
	}

	/** The logged-in user's cached personal info, dropped when the user changes. */
	public static void onUserChanged() {
		CommonSettingPrefs.getInstance().putString("user_personal_info", "");
	}

	public static void resetOnLogout() {
		CommonSettingPrefs.getInstance().putString("user_personal_info", "");
	}

	// ---------------------------------------------------------------- values of the device and app

	/** The client type that requests send: "Pad" on a tablet, else "Phone". */
	public static String getDeviceType() {
		return isPad() ? "Pad" : "Phone";
	}

	/** The time this build was installed or last updated, in ms. */
	public static long getBuildTime() {
		PackageInfo info = packageInfo(null);
		return info != null && info.lastUpdateTime > 0 ? info.lastUpdateTime : System.currentTimeMillis();
	}

	/** The "business" that user requests send: the channel's mapped name. */
	public static String getBusiness(Context context) {
		return CommonUtils.mapChannelName(getChannelId(context));
	}

	/** The platform code that the live statistics and jumps take as their source. */
	public static String getPlatformSource() {
		return getPlatform(app());
	}

	/** The H5 game page's ad type: 0 while the user's VIP is valid, 1 otherwise. */
	public static int getAdType(Context context) {
		return UserVipHelper.isVipValid() ? 0 : 1;
	}

	/** The province and city list, res/raw/city.json: [{"province": ..., "city": [...]}]. */
	public static String getCityJson(Context context) {
		return readRawResource(context, R.raw.city, "UTF-8");
	}

	/** A folding device opened out: a screen close to square (longer side under 1.4 times the shorter). */
	public static boolean isFoldMode(Activity activity) {
		int[] size = getRealScreenSize(activity);
		int longSide = Math.max(size[0], size[1]);
		int shortSide = Math.min(size[0], size[1]);
		return shortSide > 0 && longSide < shortSide * 1.4f;
	}

	public static boolean isK6Build() {
		return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.US).contains("K6");
	}

	/** The music stream's volume can be changed, so one key can raise it. */
	public static boolean isOneKeyBoostSupported(Context context) {
		AudioManager am = (AudioManager) ctx(context).getSystemService(Context.AUDIO_SERVICE);
		return am != null && !am.isVolumeFixed();
	}

	/** The device has room for the cached files that get updated. */
	public static boolean isDeviceEligible(Context context) {
		return !isStorageFull();
	}

	public static boolean isSupportedScreen() {
		return !isPad();
	}

	/** The push channel is made only while the app may post notifications. */
	public static boolean isSystemPushChannelEnabled() {
		return isNotificationEnabled(app());
	}

	/** A transparent web view needs a software layer before Lollipop. */
	public static boolean needSoftwareLayer() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}

	/** The boot video plays muted while the ringer is silent or on vibrate. */
	public static boolean shouldMuteVideo(Context context) {
		AudioManager am = (AudioManager) ctx(context).getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	/** The operator (Unicom) entry is hidden unless the SIM is a China Unicom card. */
	public static boolean shouldHideOperatorEntry(Context context) {
		return getCarrierType() != 3;
	}

	/** Light notification icons go on the dark notifications of night mode. */
	public static boolean useLightNotificationTheme(Context context) {
		return isNightMode(context);
	}

	/** The summary of the keep-screen-on setting. */
	public static String getScreenOnSummary(Context context) {
		boolean on = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx(context))
				.getBoolean("SCREEN_ON_KEY", false);
		return on ? "播放时保持屏幕常亮" : "跟随系统设置";
	}

	/** Warms the device id that a guest's requests send as "mid". */
	public static void init(Context context) {
		getMid(context);
	}

	/** The keyword as matching takes it: trimmed and lower case, "" for null. */
	public static String normalize(String keyword) {
		return keyword == null ? "" : keyword.trim().toLowerCase(Locale.getDefault());
	}

	/** The first of the files whose path exists on the device, null when none does. */
	public static KGFile findLocalFile(java.util.List<KGFile> files) {
		if (files == null) {
			return null;
		}
		for (KGFile file : files) {
			if (file != null && !TextUtils.isEmpty(file.getFilePath()) && new File(file.getFilePath()).exists()) {
				return file;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- values songs from lists get

	/** The screen type, which the other song builders (SimilarSongLoader, MusicFeesParser) stamp in the same place. */
	public static int getDefaultFlag() {
		return getScreenType();
	}

	/** The screen type, as getDefaultFlag. */
	public static int getDisplayFlag() {
		return getScreenType();
	}

	/** The screen type, as getDefaultFlag. */
	public static int getDisplayMode() {
		return getScreenType();
	}

	/** The screen type, as getDefaultFlag. */
	public static int getExtraFlag() {
		return getScreenType();
	}

	/** The charge source id that the last screen set (ViperChargeSource), which songs from that screen carry. */
	public static String getSourceId() {
		return com.zaltatro.common.statistics.ViperChargeSource.getSourceId();
	}

	public static float getScreenScale() {
		return getDensity();
	}

	public static int getScreenType() {
		return getScreenSizeLevel(app());
	}

	/** The px size of a small cover. */
	public static int getCoverSize() {
		return getImageSize(app(), 1, false);
	}

	/** The bitrate, kbps, of the play quality set for the current network. */
	public static int getDefaultBitrate() {
		int quality = isWifiConnected(app()) ? SettingPreferences.getInstance().getPlayWifiQuality()
				: SettingPreferences.getInstance().getPlay2gQuality();
		String name = AudioQuality.getQualityName(quality);
		if ("128".equals(name)) {
			return 128;
		} else if ("320".equals(name)) {
			return 320;
		}
		return 1411;
	}

	// ---------------------------------------------------------------- screens and windows

	/** Before onCreate: a dialog-like activity with no title and a see-through window. */
	public static void prepareActivityWindow(Activity activity) {
		activity.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		activity.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	/** The window resizes above the soft keyboard, so an input bar stays in view. */
	public static void setupActivityWindow(Activity activity) {
		if (activity != null && activity.getWindow() != null) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/** Invites friends: the system share sheet with an invitation to the app. */
	public static void showInviteDialog(Context context) {
		Context c = ctx(context);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getAppName());
		Intent chooser = Intent.createChooser(send, getAppName());
		if (!(c instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(chooser);
	}

	/** The common params (appid, clientver, clienttime, mid, uuid, dfid) that a request sends along. */
	public static java.util.Map<String, String> getRequestParam(Context context) {
		return com.zaltatro.common.network.RequestParamsBuilder.create().withDefaults().build();
	}
}
