package com.zaltatro.android.lyric.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;

import com.zaltatro.common.utils.DisplayUtils;

import java.lang.reflect.Method;

/**
 * Reads the float-window permission from AppOpsManager's hidden checkOp, for systems whose own
 * permission screen does not show in Settings.canDrawOverlays.
 */
public class ReflectPermissionChecker {

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /**
     * True when the app may show float windows. When checkOp cannot be called, the answer is
     * Settings.canDrawOverlays.
     */
    public static boolean check(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                    context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return DisplayUtils.canDrawOverlays(context);
        }
    }
}
