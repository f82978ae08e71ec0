/*
 * Holds no state; each static method passes its arguments straight to a display, network, date,
 * system, dialog or framework utility and returns that result unchanged.
 */
package com.zaltatro.android.app;

import android.content.Context;

import com.zaltatro.android.app.dialog.confirmdialog.ConfirmDialogHelper;
import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.common.utils.FrameworkUtils;

public class AppUtils {

    public static void showConfirmDialog(Context context, boolean abroad) {
        ConfirmDialogHelper.show(context, abroad);
    }

    /**
     * Both the pattern and the millisecond time are passed on as given, so the formatting rules
     * come from DateFormatUtils.
     */
    public static String formatString(String format, long time) {
        return DateFormatUtils.format(format, time);
    }

    /**
     * Whether offline mode blocks the network (offline mode on and not on Wi-Fi); NetworkStatus is
     * set from it, as the services do.
     */
    public static boolean isBlockedByOfflineMode(Context context) {
        return NetworkUtils.isBlockedByOfflineMode(context);
    }

    public static boolean isPhoneMode(Context context) {
        return DisplayUtils.isPhoneMode(context);
    }

    public static boolean isLowDensity(float density) {
        return DisplayUtils.isLowDensity(density);
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenHeight(context);
    }

    public static String getExceptionMessage(Exception exception) {
        return DisplayUtils.getExceptionMessage(exception);
    }

    /**
     * Returns the fully qualified class name rather than the simple name.
     */
    public static String getSplashActivityName() {
        return SplashActivity.class.getName();
    }

    public static boolean isNotShortcutPackage(Context context) {
        return KGSystemUtil.isNotShortCutPackage(context);
    }

    public static void createShortcut(Context context, String name) {
        KGSystemUtil.createShortcut(context, name);
    }

    public static void initFramework(Context context) {
        FrameworkUtils.init(context);
    }

}
