/*
 * Plugs persistence and decision logic into RationaleTrace and throttles repeat rationale prompts.
 * handlePermissionTrace installs a callback that records shown rationales as boolean flags and
 * reads them back, keyed by getKey. For a denied camera or microphone request, the callback also
 * decides between the system sensor-toggle path and the app's own denied dialog.
 * canShowRationaleDialog and setRationaleDialogDeniedTime share a per-key deny timestamp in
 * SettingPreferences and compare it against BLOCK_INTERVAL.
 */
package com.zaltatro.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.permission.rationale.RationaleTrace;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.lang.reflect.Method;

public class PermissionTraceOp {
    /**
     * Read once, when the class is loaded. The default is 2*24*60*60*1000 = 172,800,000 ms, which
     * is two days.
     */
    private static final long BLOCK_INTERVAL = MiniConfigManager.getInstance().getLong(ListenConfigKeys.listenSwitchparamRationalBlockInterval, 2 * 24 * 60 * 60 * 1000L);

    /**
     * Sensor ids passed to SensorPrivacyManager.supportsSensorToggle through reflection.
     */
    private static final int MICROPHONE = 1;
    private static final int CAMERA = 1 << 1;

    /**
     * Must be called before RationaleTrace fires any trace, or those events are not persisted.
     */
    public static void handlePermissionTrace() {
        RationaleTrace.getInstance().setTraceCallback(new RationaleTrace.TraceCallback() {
            @Override
            public void onTraceOccur(String[] permissions, String sceneKey) {
                // Each permission gets its own flag, for example
                // "android.permission.CAMERA#scene".
                if (permissions != null) {
                    for (String permission : permissions) {
                        SettingPreferences.getInstance().putBoolean(getKey(permission, sceneKey), true);
                    }
                }
            }

            // Reads the flag written by onTraceOccur. It matches only when message equals the
            // sceneKey used then.
            @Override
            public boolean hasShowPermissionRationale(String permission, String message) {
                return SettingPreferences.getInstance().getBoolean(getKey(permission, message), false);
            }

            @Override
            public boolean showDeniedDialog(Context context, String message, String[] permissions, Runnable allowReqSysDialogAction, Runnable onNodeRequestAction) {
                boolean supportMic = false;
                boolean supportCamera = false;
                String reqPermission = "";
                // The toggle check applies only on API 31 and above. Below that, or for a null
                // array, both flags stay false and the app's dialog is used.
                if (permissions != null && Build.VERSION.SDK_INT >= 31) {
                    for (String permission : permissions) {
                        if ("android.permission.CAMERA".equals(permission)) {
                            supportCamera = isSupportToggle(context, CAMERA);
                            reqPermission = permission;
                        } else if ("android.permission.RECORD_AUDIO".equals(permission)) {
                            supportMic = isSupportToggle(context, MICROPHONE);
                            reqPermission = permission;
                        }

                        // The loop stops at the first camera or microphone permission whose toggle
                        // is supported. reqPermission then names that permission. Otherwise
                        // reqPermission ends as the last camera or microphone entry seen.
                        if (supportMic || supportCamera) {
                            break;
                        }
                    }
                }

                // The system toggle path is taken only when the runtime permission is already
                // granted but its app op is not allowed, which is what a disabled sensor toggle
                // produces.
                if ((supportMic || supportCamera)
                        && !TextUtils.isEmpty(reqPermission)
                        && ContextCompat.checkSelfPermission(context, reqPermission) == PackageManager.PERMISSION_GRANTED
                        && reqAllowReqSysCloseDialog(context, reqPermission)) {
                    if (DebugLog.enabled)
                        DebugLog.print("zlx_permission", "allow to show sys permission switcher dialog");
                    allowReqSysDialogAction.run();
                } else {
                    if (DebugLog.enabled)
                        DebugLog.print("zlx_permission", "origin permission notice dialog");
                    PermissionHandler.showDeniedDialog(context, message, permissions, allowReqSysDialogAction, onNodeRequestAction);
                }

                // Always reports that the denial was handled, whichever branch ran.
                return true;
            }

            // true when the app op for the permission is not currently allowed, e.g. blocked by the sensor toggle
            private boolean reqAllowReqSysCloseDialog(Context context, String permission) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String op = AppOpsManagerCompat.permissionToOp(permission);
                        // noteOp records an access and returns the current mode. Any mode other
                        // than MODE_ALLOWED counts as blocked. An exception, or an API below 19,
                        // yields false.
                        int res = AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName());
                        boolean enableChangeByUser = res != AppOpsManagerCompat.MODE_ALLOWED;
                        return enableChangeByUser;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }


            // The method is reached only through reflection, so any failure, such as a missing
            // class, missing method or null service, gives false instead of throwing.
            @RequiresApi(Build.VERSION_CODES.M)
            private boolean isSupportToggle(Context context, int sensor) {
                try {
                    Class managerClass = Class.forName("android.hardware.SensorPrivacyManager");
                    Method method = managerClass.getDeclaredMethod("supportsSensorToggle", int.class);
                    Object instance = context.getSystemService(managerClass);
                    return (Boolean) method.invoke(instance, sensor);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

        });
    }

    /**
     * An empty key always allows the dialog, and needShowRational=true bypasses the throttle.
     * Otherwise the dialog is allowed only once more than BLOCK_INTERVAL has passed since the
     * stored deny time. With the default interval, a denial one day ago gives 86,400,000 <
     * 172,800,000, so the result is false.
     */
    public static boolean canShowRationaleDialog(boolean needShowRational, String key) {
        if (TextUtils.isEmpty(key)) {
            if (DebugLog.enabled)
                return true;
            else
                return true;
        }
        if (needShowRational) {
            return true;
        }
        // A key that was never stored reads as 0, so the elapsed time is huge and the dialog is
        // allowed.
        long denyTime = SettingPreferences.getInstance().getLong(key, 0L);
        // A deny time in the future is reset to 0, so the throttle cannot block indefinitely after
        // the clock moves backwards.
        if (denyTime > System.currentTimeMillis()) {
            // setting time change
            SettingPreferences.getInstance().putLong(key, 0L);
            denyTime = 0L;
        }
        return System.currentTimeMillis() - denyTime > BLOCK_INTERVAL;
    }

    /**
     * set 当前时间为拒绝时间
     */
    public static void setRationaleDialogDeniedTime(String key) {
        // Empty keys are never stored, which matches canShowRationaleDialog always allowing them.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        SettingPreferences.getInstance().putLong(key, System.currentTimeMillis());
    }

    /**
     * The "#" separator joins the two parts. A null part becomes the text "null" through string
     * concatenation.
     */
    public static String getKey(String permission, String message) {
        return permission + "#" + message;
    }
}
