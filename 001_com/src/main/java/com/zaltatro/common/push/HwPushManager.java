/*
 * Gets a Huawei HMS push token and registers it with the server. When notifications are switched
 * off, or on release, it instead re-sends any saved token with user id 0 and clears that token
 * once the request returns 1. Every public entry point does nothing unless a Huawei push app id is
 * configured. init chooses between these two paths. fetchToken and onTokenReceived form the
 * registration path and save the token under the "hwtoken" preference, which reportSavedToken
 * later reads.
 */
package com.zaltatro.common.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.push.protocol.PushRegisterRequest;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.fanxing.base.session.GlobalUserManager;

/**
 * 针对华为推送的管理类（HwPushManager）
 */

public class HwPushManager {

    /**
     * Evaluated once, when the class loads, so a later change to the app id does not change it.
     */
    public static boolean enabled = !TextUtils.isEmpty(DisplayUtils.getHwPushAppId()); // appId不为空才为true

    public static void init(final Context context) {
        if (!enabled)
            return;

        //开关是否打开
        if (AudioSettingsPreferences.getInstance().isNotificationEnabled()) {
            // Waits 200 ms on the main thread; fetchToken then moves the blocking token request to
            // a background thread itself.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchToken(context);
                }
            }, 200L);
        } else {
            disable(context);
        }

        DebugLog.debug("HWPushManager", "hwmessag init push");
    }

    /**
     * Runs PushRegisterRequest.execute on the calling thread, so the callers here invoke it from
     * background threads. An empty token is neither saved nor reported.
     */
    public static void onTokenReceived(String token) {
        DebugLog.debug("HWPushManager", "获取token成功，token = " + token);

        if (!TextUtils.isEmpty(token)) {
            CommonSettingPrefs.getInstance().putString("hwtoken", token);

            DebugLog.debug("HWPushManager", "上报token成功, status = "
                    + new PushRegisterRequest(CommonSettingPrefs.getInstance().getUuid(), GlobalUserManager.getKugouId(), token).execute());
        }
    }

    public static void release() {
        if (!enabled)
            return;

        disable(KGCommonApplication.getContext());
        DebugLog.debug("HWPushManager", "release push");
    }

    public static void fetchToken(final Context context) {
        if (!enabled)
            return;

        DebugLog.info("HWPushManager", "get token: enable");
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The app id passed to getToken is read from the AGConnect services config.
                    // Only ApiException is caught, so any other exception ends this runnable.
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    DebugLog.debug("HWPushManager", "get token:" + token);

                    if (!TextUtils.isEmpty(token)) {
                        onTokenReceived(token);
                    }
                } catch (ApiException e) {
                    DebugLog.error("HWPushManager", "get token failed, " + e);
                }
            }
        });
    }

    public static void disable(Context context) {
        if (!enabled)
            return;

        reportSavedToken(KGCommonApplication.getContext());
        DebugLog.debug("HWPushManager", "disable");
    }

    /**
     * Sends the saved token with user id 0 on TaskExecutor. The saved token is cleared only when
     * execute returns 1; any other result keeps it, so the next disable reports it again.
     */
    private static void reportSavedToken(final Context context) {
        final String token = CommonSettingPrefs.getInstance().getString("hwtoken", "");
        if (!TextUtils.isEmpty(token)) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (new PushRegisterRequest(CommonSettingPrefs.getInstance().getUuid(), 0L, token).execute() == 1) {
                        CommonSettingPrefs.getInstance().putString("hwtoken", "");
                    }
                }
            });
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
