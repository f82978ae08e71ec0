/*
 * Static replacements for system API calls. One answers android_id lookups from the app's own
 * settings instead of the secure settings provider. Two others call through to the package manager
 * or the HMS package manager only when PrivacyUtil.isNotAgreed() returns true, and both first dump
 * the current call stack to the debug log.
 */
package com.zaltatro.framework.hack;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.annotation.IntRange;

import com.huawei.hms.utils.HMSPackageManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;

public class SdkSystemApiHacker {
    private static final String TAG = "SdkSystemApiHacker";
    public static String android_provider_Settings$Secure_getString(ContentResolver resolver, String name) {
        // Only the android_id key is redirected; every other name, null included, goes to
        // Settings.Secure.getString unchanged.
        if ("android_id".equals(name)) {
            return CommonSettingPrefs.getInstance().getAndroidId(KGCommonApplication.getContext());
        }
        return Settings.Secure.getString(resolver, name);
    }

    public static PackageInfo getPackageInfoWithName(PackageManager pm, String packageName, @IntRange(from = -2147483648L, to = 2147483647L) int packageFlag) {
        PackageInfo packageInfo = null;
        printStackInDebug();
        DebugLog.log(TAG, "hasAgreed = " + PrivacyUtil.isNotAgreed());
        // Returns null when the gate is false or the package is not found; NameNotFoundException
        // is printed, not rethrown.
        if (PrivacyUtil.isNotAgreed()) {
            try {
                packageInfo = pm.getPackageInfo(packageName, packageFlag);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    public static HMSPackageManager getHMSPackageManagerInstanceHook(Context context) {
        printStackInDebug();
        DebugLog.log(TAG, "hasAgreed = " + PrivacyUtil.isNotAgreed());
        if(PrivacyUtil.isNotAgreed()) {
            return HMSPackageManager.getInstance(context);
        }
        // Callers get null instead of an instance whenever the gate is false.
        return null;
    }

    public static void printStackInDebug() {
        if (DebugLog.isEnabled()) {
            StringBuilder text = new StringBuilder();
            text.append("\n");
            // Each frame of the current thread, callers included, goes on its own line; nothing is
            // built unless debug logging is on.
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                text.append(element.toString()).append("\n");
            }
            DebugLog.log(TAG, "stack = " + text.toString());
        }
    }
}
