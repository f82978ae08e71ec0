/*
 * Static helpers that classify whether one of several package names is installed at a high enough
 * version, compute the MD5 hex of the app's first signing certificate, and set an activity
 * window's brightness.
 */
package com.qihoo360.mobilesafe.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.security.MessageDigest;

public class QihooServiceUtils {
    public static final String ACTION_BD_COOPERATION = "com.qihoo360.mobilesafe.service.BD_COOPERATION";

    public enum QihooServiceStatus {
        SUPPORT,
        UNSUPPORT,
        UNINSTALLED
    }

    /**
     * The percent is divided by 100, so 50 becomes 0.5. The value -1 maps to 0.36. Other values
     * are passed through without clamping.
     */
    public static void refreshScreenBrightness(Activity activity, int percent) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (percent == Integer.valueOf(-1).intValue()) {
            lp.screenBrightness = 36 / 100.0f;
        } else {
            lp.screenBrightness = percent / 100.0f;
        }
        window.setAttributes(lp);
    }

    /**
     * Returns SUPPORT at the first installed package with versionCode 159 or higher. It returns
     * UNSUPPORT if some package is installed but every one is older, and UNINSTALLED otherwise. A
     * lookup exception just skips that name.
     */
    public static QihooServiceStatus getQihooServiceStatus(Context c) {
        boolean isInstalled = false;
        String[] packageNames = new String[]{"com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe_mtk6573", "com.qihoo360.mobilesafe_meizu", "com.qihoo360.mobilesafe_lenovo"};
        for (String packageName : packageNames) {
            try {
                PackageInfo pkgInfo = InstalledAppListMonitor.getPackageInfo(c.getPackageManager(), packageName, 0);
                if (pkgInfo != null) {
                    isInstalled = true;
                    if (pkgInfo.versionCode >= 159) {
                        return QihooServiceStatus.SUPPORT;
                    }
                }
            } catch (Exception e) {
            }
        }
        if (isInstalled) {
            return QihooServiceStatus.UNSUPPORT;
        }
        return QihooServiceStatus.UNINSTALLED;
    }

    public static String getSignatureMd5(Context c) {
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES. Only the first signature is hashed, and
            // the hex is lowercased.
            Signature[] signs = InstalledAppListMonitor.getPackageInfo(c.getPackageManager(), c.getPackageName(), 64).signatures;
            if (signs == null || signs.length <= 0 || signs.length == 0) {
                return null;
            }
            return getMD5(signs[0].toByteArray()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMD5(byte[] data) {
        StringBuffer hexString = new StringBuffer(32);
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            for (int i = 0; i < hash.length; i++) {
                // OR-ing with 256 forces three hex digits, and substring(1,3) keeps the last two,
                // which preserves a leading zero. For example, 0x0A becomes 0x10A, then "10a",
                // then "0A", giving 32 uppercase characters.
                hexString.append(Integer.toHexString(hash[i] & 255 | 256).toUpperCase().substring(1, 3));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return hexString.toString();
    }
}
