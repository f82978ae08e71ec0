package com.zaltatro.crash.zip;

import android.app.ActivityManager;
import android.content.Context;

import com.zaltatro.common.datacollect.OaidCache;
import com.zaltatro.crash.CrashChecker;

import java.util.List;

/**
 * Helpers of the crash reporter: the device id its reports carry and the app's main process.
 */
public final class CrashUtil {

    private CrashUtil() {
    }

    /** The key a patch's crash log is kept under: its patch version and a slot, e.g. "patch_error_3_0". */
    public static String buildPatchKey(int patchVersion, int slot) {
        return "patch_error_" + patchVersion + "_" + slot;
    }

    /** The device's OAID as the app stored it; null or empty when none has been read yet. */
    public static String readDeviceId(Context context) {
        return OaidCache.getInstance().getOaid("crash");
    }

    /** The id as the reports carry it: never null, without surrounding blanks. */
    public static String formatDeviceId(String deviceId) {
        return deviceId == null ? "" : deviceId.trim();
    }

    /** Whether the crash log table holds a record that was not sent yet. */
    public static boolean hasPendingCrash(Context context) {
        return CrashChecker.isPending(context, false, false);
    }

    /** The pid of the app's main process (named as the package), 0 when it is not running. */
    public static int findProcessPid(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return 0;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)) {
                    return process.pid;
                }
            }
        }
        return 0;
    }
}
