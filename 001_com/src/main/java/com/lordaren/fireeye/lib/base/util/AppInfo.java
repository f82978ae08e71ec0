/*
 * Resolves identity details for the running app: its package name, its PackageInfo and the name of
 * a process by pid. getPackageInfo builds on getPackageName, and getProcessName tries several
 * sources in turn: the /proc cmdline file, then Application.getProcessName, then a reflective
 * ActivityThread call. Failures are logged via FireEyeLog and turned into fallback values instead
 * of exceptions.
 */
package com.lordaren.fireeye.lib.base.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.lordaren.fireeye.lib.base.FireEyeLog;

import java.io.FileReader;
import java.lang.reflect.Method;

public class AppInfo {
    private static final String TAG = "AppInfo";

    /**
     * Returns null for a null context but the literal "fail" when getPackageName throws, so
     * callers can tell the two cases apart only by the value.
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageName();
        } catch (Throwable ex) {
            FireEyeLog.e(TAG, "[getPackageName] err=", ex);
        }
        return "fail";
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            String packageName = getPackageName(context);
            // A null context makes context.getPackageManager() throw, and the catch below turns
            // that into a null result; flags 0 asks for no optional PackageInfo fields.
            PackageInfo packageInfo = InstalledAppListMonitor.getPackageInfo(
                    context.getPackageManager(), packageName, 0);
            return packageInfo;
        } catch (Throwable ex) {
            FireEyeLog.e(TAG, "[getPackageInfo] err=", ex);
        }
        return null;
    }

    public static String getProcessName(Context context, int pid) {
        // For the calling process on API 28+ the framework call answers directly and the file is
        // never opened; any other pid goes through /proc.
        if (Build.VERSION.SDK_INT >= 28) {
            // android9.0及以后
            if (pid == Process.myPid()) {
                return Application.getProcessName();
            }
        }

        FileReader fileReader = null;
        String processName;
        /* 1、读取进程cmdline文件，获取进程名
         * 2、若读取失败或内容为空，采取API方式获取进程名
         * 3、若仍为空，再采取ActivityThread方式获取进程名；读取失败时最后退回pid
         */
        try {
            fileReader = new FileReader("/proc/" + pid + "/cmdline");
            char[] buffer = new char[512];
            fileReader.read(buffer);
            int len = 0;
            // cmdline holds NUL-separated arguments in a zero-filled buffer, so counting to the
            // first NUL keeps only the first one, the process name; e.g. "com.app:push\0..." gives
            // len 12 and "com.app:push", while names over 512 chars are cut at 512.
            for (char c : buffer) {
                if (c == 0) {
                    break;
                }
                len++;
            }
            processName = new String(buffer).substring(0, len);

            // These fallbacks report the current process, not necessarily pid, and if both come
            // back empty the empty or null value is returned as is.
            if (TextUtils.isEmpty(processName)) {
                processName = getCurrentProcessNameByApplication();
                if (TextUtils.isEmpty(processName)) {
                    processName = getCurrentProcessNameByActivityThread();
                }
            }
        } catch (Throwable e) {
            FireEyeLog.e(TAG, "[getProcessName] err=", e);
            processName = getCurrentProcessNameByApplication();
            if (TextUtils.isEmpty(processName)) {
                processName = getCurrentProcessNameByActivityThread();
            }
            if (TextUtils.isEmpty(processName)) {
                // Last resort on the failure path is the pid as text, e.g. "4321".
                processName = pid + "";
            }
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable e) {
                    // ignore.
                }
            }
        }

        return processName;
    }

    private static String getCurrentProcessNameByApplication() {
        // Below API 28 there is no public call, so null sends the caller on to the reflective
        // lookup.
        if (Build.VERSION.SDK_INT >= 28) {
            // android9.0及以后
            return Application.getProcessName();
        }
        return null;
    }

    /**
     * Use ActivityThread by reflect.
     *
     * @return current process name
     */
    private static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            // The class is loaded without initialization; any failure, including a missing method,
            // leaves processName null and only prints the stack trace.
            @SuppressLint("PrivateApi")
            Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }
}
