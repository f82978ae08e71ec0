/*
 * Connects the device's PushClient to the app's own registration server. Every public entry point
 * except log first checks isSupported, which needs the ROM name "funtouch" and
 * PushClient.isSupport(). init turns push on once, then, on the main thread 200 ms later,
 * registers or deregisters depending on the notification setting; release always deregisters. Both
 * paths read the current regId synchronously and, only if it is non-empty, send a
 * PushRegisterRequest on TaskExecutor; a result code of 1 stores or clears the regId under the
 * VVRegId preference.
 */
package com.zaltatro.common.push.vivo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.push.protocol.PushRegisterRequest;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

/**
 * Description:vivo消息推送集成
 */

public class VivoPushManager {
    /**
     * This is set the first time enablePush runs and is never reset, so initialize and turnOnPush
     * run at most once per process; synchronized keeps two first calls from both getting through.
     */
    private static volatile boolean initialized;

    /**
     * 如果支持，初始化push，无论是否实际打开
     *
     * @return 是否支持vivo push
     */
    public static boolean initIfSupported(Context context) {
        try {
            if (!isSupported()) {
                return false;
            }
            enablePush(context);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private static synchronized void enablePush(final Context context) {
        if (!initialized) {
            // The flag is set before initialize, so a VivoPushException is printed and never
            // retried, and turnOnPush still runs after it.
            initialized = true;
            try {
                PushClient.getInstance(context).initialize();
            } catch (VivoPushException e) {
                e.printStackTrace();
            }
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int i) {
                    log("stateChanged:" + i);
                }
            });
        }
    }

    private static void saveRegId(String regId) {
        CommonSettingPrefs.getInstance().putString("VVRegId", regId);
    }

    private static void clearRegId() {
        CommonSettingPrefs.getInstance().putString("VVRegId", "");
    }

    private static boolean isPushSwitchOn() {
        return AudioSettingsPreferences.getInstance().isNotificationEnabled();
    }

    public static void init(final Context context) {
        try {
            if (!isSupported()) {
                return;
            }
            log("init");
            enablePush(context);
            // The switch check runs on the main looper 200 ms after init returns rather than
            // inline, so init's catch does not cover exceptions thrown inside this runnable.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPushSwitchOn()) {
                        enable(context);
                    } else {
                        disable(context);
                    }
                }
            }, 200);
        } catch (Exception ignored) {
        }
    }

    public static void release() {
        if (!isSupported()) {
            return;
        }
        // Uses the application context whoever the caller is, and leaves the initialized flag as
        // it is.
        disable(KGCommonApplication.getContext());
        log("release");
    }

    private static void requestRegId(Context context, RegIdCallback regIdCallback) {
        try {
            // getRegId is read synchronously. An empty or null id skips the callback, so enable or
            // disable then does nothing and nothing here retries.
            String regId = PushClient.getInstance(context).getRegId();
            log("reqId:" + regId);
            if (!TextUtils.isEmpty(regId) && regIdCallback != null) {
                regIdCallback.onRegIdReceived(regId);
            }
        } catch (Exception e) {
            log(e.toString());
        }
    }

    public static boolean isSupported() {
        try {
            // Any exception from the ROM lookup or from PushClient counts as unsupported.
            return "funtouch".equals(DisplayUtils.getRomName()) && PushClient.getInstance(KGCommonApplication.getContext()).isSupport();
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void enable(Context context) {
        if (!isSupported()) {
            return;
        }
        log("enable");
        requestRegId(context, new RegIdCallback() {
            @Override
            public void onRegIdReceived(String regId) {
                registerPush(regId);
            }
        });
    }

    public static void disable(Context context) {
        if (!isSupported()) {
            return;
        }
        log("disable");
        requestRegId(context, new RegIdCallback() {
            @Override
            public void onRegIdReceived(String regId) {
                deregisterPush(regId);
            }
        });
    }

    private static void registerPush(final String regId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Register sends the stored uuid, the current user id from GlobalUserManager and
                // the regId. Only code 1 counts as success; any other code is logged and the saved
                // regId stays as it was.
                PushRegisterRequest request = new PushRegisterRequest(CommonSettingPrefs.getInstance().getUuid(), GlobalUserManager.getKugouId(), regId);
                int code = request.execute();
                if (code == 1) {
                    log("register success");
                    saveRegId(regId);
                } else {
                    log("register error:" + code);
                }
            }
        });
    }

    private static void deregisterPush(final String regId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Deregister sends the same request with user id 0; on code 1 the saved regId is
                // overwritten with an empty string rather than removed.
                PushRegisterRequest request = new PushRegisterRequest(CommonSettingPrefs.getInstance().getUuid(), 0L, regId);
                int code = request.execute();
                if (code == 1) {
                    log("deregister success");
                    clearRegId();
                } else {
                    log("deregister error:" + code);
                }
            }
        });
    }

    private interface RegIdCallback {
        void onRegIdReceived(String regId);
    }

    public static void log(String msg) {
        if (DebugLog.isDebug()) {
            Log.d("VVPushManager", msg);
        }
    }

}
