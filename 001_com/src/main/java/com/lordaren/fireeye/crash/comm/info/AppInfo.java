/*
 * Static helpers that read facts about the running app: its package name and info, whether it
 * requests a permission, a process's name, and the system low-memory flag. Each method catches any
 * Throwable, hands it to ELog.warn, prints the stack trace only when warn returns false, and then
 * returns a fallback value instead of throwing. The process-name lookup chains several sources in
 * turn, and isLowMemory caches the ActivityManager in a static field.
 */
package com.lordaren.fireeye.crash.comm.info;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.lordaren.fireeye.crash.comm.utils.ELog;

import java.io.FileReader;
import java.lang.reflect.Method;

public class AppInfo {

    /**
     * 海外
     */
    public static final String FIREEYE_AREA_OVERSEA = "oversea";
    /**
     * 北美 HTTPS
     */
    public static final String FIREEYE_AREA_NORTHAMERICA_HTTPS = "na_https";

    /**
     * Filled by isLowMemory from the first non-null context passed to it, then reused on later
     * calls.
     */
    private static ActivityManager activityManager = null;

    /**
     * @param context A context of application
     * @return The package name of the app
     *  包标识
     */
    public static String getPackageName(final Context context) {
        // A null context yields null, while a thrown error yields "fail", so callers can get two
        // different sentinels.
        if (context == null) {
            return null;
        }

        try {
            return context.getPackageName();
        } catch (Throwable e) {
            if (!ELog.warn(e)) {
                e.printStackTrace();
            }
        }

        return "fail";
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            String pkg = getPackageName(context);
            // Flags 0 requests no extra data; a null context makes getPackageManager throw, which
            // is caught so the method returns null.
            return InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), pkg, 0);
        } catch (Throwable e) {
            if (!ELog.warn(e)) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static boolean isContainPermission(Context context, String permission) {
        // A blank or whitespace-only permission returns false without querying the package
        // manager.
        if (context == null || permission == null || permission.trim().length() <= 0) {
            return false;
        }

        try {
            PackageInfo pi = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // If the lookup returns null, this field access throws and the catch ends with false.
            String[] p = pi.requestedPermissions;
            if (p != null) {
                for (String s : p) {
                    if (permission.equals(s)) {
                        return true;
                    }
                }
            }

        } catch (Throwable e) {
            if (!ELog.warn(e)) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reads the process name from /proc/&lt;pid&gt;/cmdline, falling back to
     * Application or ActivityThread, and finally to the pid itself.
     *
     * @param context Context of application;
     * @param pid     Id of the process.
     * @return The name of process.
     */
    public static String getProcessName(final Context context, int pid) {
        FileReader fileReader = null;
        try {
            // On Android P and later, the current process's own pid is answered without touching
            // /proc.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && pid == android.os.Process.myPid()) {
                return Application.getProcessName();
            }
            fileReader = new FileReader("/proc/" + pid + "/cmdline");
            // The cmdline file holds NUL-separated arguments, and the loop counts chars up to the
            // first NUL, so only the first argument is kept. For example, "com.app:remote\0..."
            // gives index 14. Unread slots stay zero, so a short read also stops there.
            char[] buffer = new char[512];
            fileReader.read(buffer);
            int index = 0;
            for (char c : buffer) {
                if (c == 0) {
                    break;
                }
                index++;
            }

            String tempName = new String(buffer).substring(0, index);
            // Both fallbacks report the current process's name, not necessarily that of the given
            // pid.
            if (TextUtils.isEmpty(tempName)) {
                tempName = getCurrentProcessNameByApplication();
                if (TextUtils.isEmpty(tempName)) {
                    tempName = getCurrentProcessNameByActivityThread();
                }
            }
            return tempName;
        } catch (Throwable e) {
            if (!ELog.warn(e)) {
                e.printStackTrace();
            }

            String processName = getCurrentProcessNameByApplication();
            if (TextUtils.isEmpty(processName)) {
                processName = getCurrentProcessNameByActivityThread();
            }

            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            // When every source fails, the pid itself is returned as text, e.g. "1234".
            return String.valueOf(pid);
        } finally {
            // Runs on every path, including the early return, where the reader is still null.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
    }


    private static String getCurrentProcessNameByApplication() {
        // Below P, this returns null so callers move on to the reflection fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }


    @SuppressLint("PrivateApi")
    private static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        @SuppressLint("DiscouragedPrivateApi") Method declaredMethod = null;
        try {
            // Looks up the static ActivityThread.currentProcessName by reflection and invokes it
            // with a null receiver. A non-String result or any failure leaves null, and errors are
            // printed directly rather than via ELog.
            declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
            declaredMethod.setAccessible(true);

            final Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }

        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static boolean isLowMemory(final Context context) {

        if (context == null) {
            return false;
        }
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        try {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // Returns true only when the system reports lowMemory; any failure falls through to
            // false.
            if (memInfo.lowMemory) {
                ELog.debug("Memory is low.");
                return true;
            }
        } catch (Throwable e) {
            if (!ELog.warn(e)) {
                e.printStackTrace();
            }
        }

        return false;
    }

}
