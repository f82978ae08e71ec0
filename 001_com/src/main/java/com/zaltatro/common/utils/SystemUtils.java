package com.zaltatro.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.app.dialog.confirmdialog.OfflineActivityDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.viper.R;

import java.io.File;

/**
 * System answers from Android's APIs (SDK level, screen and status bar, storage, volume, network,
 * package), click throttling, and the prompts the app shows when the network or offline mode
 * stops a job. Display and network answers come from DisplayUtils and NetworkUtils.
 */
public class SystemUtils {

    private static final String MOBILE_DATA_MESSAGE = "当前为非WiFi网络，继续将消耗手机流量";

    private static Context app() {
        return KGCommonApplication.getContext();
    }

    // ---------------------------------------------------------------- sizes

    /** The MD5 of value's text; an array's text lists its elements. */
    public static String hashOf(Object value) {
        return Md5Helper.md5(value instanceof Object[] ? java.util.Arrays.deepToString((Object[]) value) : String.valueOf(value));
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int dp2px(int dp) {
        return DisplayUtils.dip2px(app(), dp);
    }

    public static int getScreenWidth() {
        return DisplayUtils.getScreenWidth(app());
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public static int getWindowHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    /** {width, height} of the screen in px. */
    public static int[] getDisplaySize(Context context) {
        return DisplayUtils.getScreenSize(context);
    }

    public static int getStatusBarHeight(Context context) {
        return DisplayUtils.getStatusBarHeight(context);
    }

    public static int getStatusBarHeight() {
        return DisplayUtils.getStatusBarHeight(app());
    }

    /** The status bar height where content draws under it (API 19 and up), else 0. */
    public static int getStatusBarOffset(Context context) {
        return Build.VERSION.SDK_INT >= 19 ? DisplayUtils.getStatusBarHeight(context) : 0;
    }

    public static int getStatusBarPadding() {
        return getStatusBarOffset(app());
    }

    /** Gives the placeholder view the status bar's height (0 below API 19). */
    public static void setStatusBarHeight(View view, Activity activity) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int height = getStatusBarOffset(activity != null ? activity : app());
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    /** The activity's status bar shows: neither its window flags nor its system UI hide it. */
    public static boolean isSystemBarVisible(Activity activity) {
        Window window = activity == null ? null : activity.getWindow();
        if (window == null || (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return false;
        }
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    // ---------------------------------------------------------------- device and package

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getAppVersionCode(Context context) {
        return DisplayUtils.getVersionCode(context);
    }

    /** "package versionName(versionCode)". */
    public static String getAppInfo(Context context) {
        Context c = context != null ? context : app();
        return c.getPackageName() + " " + DisplayUtils.getVersionName(c) + "(" + DisplayUtils.getVersionCode(c) + ")";
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardMounted() {
        return hasSdCard();
    }

    /** Free space of external storage in MB, 0 when it is not mounted. */
    public static long getAvailableSpace() {
        if (!hasSdCard()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() / (1024L * 1024L);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Opens the system installer for the apk at path. */
    public static void installApk(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static int getCurrentVolume(Activity activity) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Activity activity) {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return am == null ? 0 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    // ---------------------------------------------------------------- text and urls

    /**
     * text cut to max characters with "..." appended when longer. With countWide, a character
     * outside ASCII counts as two.
     */
    public static String ellipsize(Activity activity, String text, int max, boolean countWide) {
        if (text == null) {
            return null;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += countWide && text.charAt(i) > 0x7f ? 2 : 1;
            if (width > max) {
                return text.substring(0, i) + "...";
            }
        }
        return text;
    }

    /** An image url with its "{size}" filled: size type 1 is the small 150 px cover, else 400 px. */
    public static String formatImageUrl(Context context, String url, int sizeType, boolean unused) {
        return StringUtils.getSizedImageUrl(url, sizeType == 1 ? 150 : 400);
    }

    public static String getImageUrl(Context context, String url, int sizeType, boolean flag) {
        return formatImageUrl(context, url, sizeType, flag);
    }

    public static String getSizedImageUrl(Context context, String url, int sizeType, boolean flag) {
        return formatImageUrl(context, url, sizeType, flag);
    }

    public static String resolveImageUrl(Context context, String url, int sizeType, boolean flag) {
        return formatImageUrl(context, url, sizeType, flag);
    }

    // ---------------------------------------------------------------- clicks

    /** The view stops taking clicks for millis ms. */
    public static void preventRepeatClick(View view, int millis) {
        DisplayUtils.preventRepeatClick(view, millis);
    }

    public static void disableQuickClick(View view, int millis) {
        DisplayUtils.preventRepeatClick(view, millis);
    }

    public static void disableViewTemporarily(View view, int millis) {
        DisplayUtils.preventRepeatClick(view, millis);
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        return DisplayUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return DisplayUtils.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return DisplayUtils.isWifi(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return DisplayUtils.isMobileNetwork(context);
    }

    /** "wifi", "2G", "3G", "4G" ... as NetworkUtils names the current network. */
    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkState(context != null ? context : app());
    }

    /** As isNetworkAvailable, with a "no network" toast when there is none. */
    public static boolean isNetworkAvailableWithTip(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        ToastUtils.showToast(context != null ? context : app(), R.string.no_network);
        return false;
    }

    /** On a mobile network, playing or downloading asks first. */
    public static boolean needMobileDataConfirm(Context context) {
        return DisplayUtils.isMobileNetwork(context);
    }

    public static boolean needsDownloadConfirm(Context context) {
        return DisplayUtils.isMobileNetwork(context);
    }

    /** Asks before using mobile data; confirm runs onConfirm. */
    public static void showMobileDataDialog(Activity activity, String confirmText, final View.OnClickListener onConfirm) {
        showMobileDataDialog(activity, confirmText, onConfirm, null);
    }

    /** The same prompt; onCancel runs when the user declines (the negative button). */
    public static void showMobileDataDialog(Activity activity, String confirmText, final View.OnClickListener onConfirm,
            final View.OnClickListener onCancel) {
        showMobileDataDialog(activity, confirmText, onConfirm, onCancel, null);
    }

    /** The same prompt; onDismiss runs when it closes. */
    public static void showMobileDataDialog(Activity activity, String confirmText, final View.OnClickListener onConfirm,
            final View.OnClickListener onCancel, DialogInterface.OnDismissListener onDismiss) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(MOBILE_DATA_MESSAGE)
                .setNegativeButton(android.R.string.cancel, onCancel == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel.onClick(null);
                    }
                })
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirm != null) {
                            onConfirm.onClick(null);
                        }
                    }
                })
                .setOnDismissListener(onDismiss)
                .show();
    }

    public static void showMobileNetworkDialog(Activity activity, String confirmText) {
        showMobileDataDialog(activity, confirmText, null);
    }

    public static void showDownloadConfirm(Activity activity, String confirmText, int type) {
        showMobileDataDialog(activity, confirmText, null);
    }

    public static void showMobileDataTip(Context context, String confirmText) {
        ToastUtils.showToast(context != null ? context : app(), MOBILE_DATA_MESSAGE);
    }

    /** Hides the soft keyboard from the activity's focused window. */
    public static void hideSoftInput(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showLoginTip(Context context) {
        ToastUtils.showToast(context != null ? context : app(), "请先登录");
    }

    /** Opens the offline-mode prompt, which can turn networking back on. */
    public static void showOfflineDialog(Context context) {
        Context c = context != null ? context : app();
        Intent intent = new Intent(c, OfflineActivityDialog.class);
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }

    public static void showOfflineModeDialog(Activity activity) {
        showOfflineDialog(activity);
    }

    public static void showOfflineTip(Activity activity) {
        showOfflineDialog(activity);
    }

    public static void showOfflineModeTip(Context context) {
        showOfflineDialog(context);
    }
}
