/*
 * Manages MiPushClient registration for the app. init registers the device when notifications are
 * enabled. updateAlias binds the registration to the logged-in user through a hashed alias and
 * reports the registration id to the server, and release undoes all of this and then ends the
 * process. Alias and tag keys are MD5 hashes of a value plus a salt chosen by whether the test
 * environment is active. Server registration and deregistration differ only in the user id sent:
 * the logged-in id or 0.
 */
package com.zaltatro.common.push;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.push.protocol.PushRegisterRequest;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.util2.FanxingUtils;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.push.service.XMPushService;

public class MiPushManager {
    private static String appId = "YOUR_MIPUSH_APP_ID";
    private static String appKey = "YOUR_MIPUSH_APP_KEY";


    /**
     * Nothing happens when notifications are disabled, and the start event is recorded only on the
     * registration path.
     */
    public static void init() {
        if (AudioSettingsPreferences.getInstance().isNotificationEnabled()) {
            MiPushClient.registerPush(KGCommonApplication.getContext(), appId, appKey);
            FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_message_start_push", null, "", FanxingUtils.getClientInfo(KGCommonApplication.getContext()));
            Log.d("initpush", "init push success");
        }

    }


    /**
     * Aliases are unset and deregistration is queued while the registration id can still be read.
     * Then the tag is unsubscribed and push is paused and unregistered. The push service is
     * stopped with an exit intent, and the process is killed 2 s later on the main looper, so work
     * queued on TaskExecutor has only that long to run.
     */
    public static void release() {

        unsetAllAliases();
        deregisterDevice(MiPushClient.getRegId(KGCommonApplication.getContext()));
        MiPushClient.unsubscribe(KGCommonApplication.getContext(), getTagKey(), null);
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_message_stop_push", null, "", FanxingUtils.getClientInfo(KGCommonApplication.getContext()));
        MiPushClient.pausePush(KGCommonApplication.getContext(), null);
        MiPushClient.unregisterPush(KGCommonApplication.getContext());


        Intent intent = new Intent("intent_action_exit_app");
        intent.setClass(KGCommonApplication.getContext(), XMPushService.class);
        KGCommonApplication.getContext().stopService(intent);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 2000);

        Log.d("initpush", "release success");
    }

    /**
     * A user id of "0" counts as logged out: aliases are cleared and the registration id is
     * deregistered even when it is empty. When logged in, the server registration is sent only for
     * a non-empty registration id.
     */
    public static void updateAlias() {
        String userId = CommonSettingPrefs.getInstance().getUserId() + "";
        String regid = MiPushClient.getRegId(KGCommonApplication.getContext());
        if (!userId.equals("0")) {
            Log.d("MiPushManager", "set setAlias");
            setAlias(userId);
            if (!TextUtils.isEmpty(regid)) {
                registerDevice(regid);
            }
        } else {
            Log.d("MiPushManager", "updateAlias: has no login exit MiPushClient");
            unsetAllAliases();
            deregisterDevice(regid);
        }
    }

    /**
     * Every alias is unset, but the unregister event is recorded only for non-empty ones.
     */
    public static void unsetAllAliases() {
        for (String alias : MiPushClient.getAllAlias(KGCommonApplication.getContext())) {
            Log.d("MiPushManager", "unsetAlias: " + alias);
            MiPushClient.unsetAlias(KGCommonApplication.getContext(), alias, null);
            if (!TextUtils.isEmpty(alias)) {
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_unregister", null, "", FanxingUtils.getClientInfo(KGCommonApplication.getContext()));
            }
        }
    }

    /**
     * Every alias other than the hashed one is removed, so at most that one remains. It is set
     * only when missing, so repeated calls for the same user neither set it again nor record
     * another register event.
     */
    public static void setAlias(String alias) {
        String aliasKey = getAliasKey(alias);
        Log.d("MiPushManager", "aliasKey: " + aliasKey);
        boolean isKeySet = false;
        for (String existing : MiPushClient.getAllAlias(KGCommonApplication.getContext())) {
            if (existing.equals(aliasKey)) {
                isKeySet = true;
            } else {
                MiPushClient.unsetAlias(KGCommonApplication.getContext(), existing, null);
                if (!TextUtils.isEmpty(existing)) {
                    FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_unregister", null, "", FanxingUtils.getClientInfo(KGCommonApplication.getContext()));
                }
            }
        }
        if (!isKeySet) {
            MiPushClient.setAlias(KGCommonApplication.getContext(), aliasKey, null);
            FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_register", null, "", FanxingUtils.getClientInfo(KGCommonApplication.getContext()));
        }
    }

    /**
     * Uses the same salt choice as getTagKey, so a given user id always maps to the same alias key
     * within one environment.
     */
    public static String getAliasKey(String alias) {
        return Md5Helper.md5(alias + (DebugLog.isTestEnvironment() ? "YOUR_TEST_SALT" : "YOUR_RELEASE_SALT"));
    }

    public static String getTagKey() {
        String salt = DebugLog.isTestEnvironment() ? "YOUR_TEST_SALT" : "YOUR_RELEASE_SALT";
        String key = Md5Helper.md5(String.valueOf(DeviceUtils.getDeviceCode(KGCommonApplication.getContext())) + salt);
        if (DebugLog.isDebug) {
            DebugLog.debug("MiPushManager", "getTagKey: " + key);
        }
        return key;
    }

    /**
     * The network request runs on TaskExecutor; a result of 1 counts as success, and any other
     * value is only logged.
     */
    public static void registerDevice(final String regid) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int i = new PushRegisterRequest(CommonSettingPrefs.getInstance().getUuid(), GlobalUserManager.getKugouId(), regid).execute();
                if (i == 1) {
                    Log.d("MiPushManager", "register success");
                } else {
                    Log.d("MiPushManager", "register error:" + i);
                }
            }
        });
    }

    public static void deregisterDevice(final String regid) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Sending user id 0 with the registration id is what marks the device as
                // deregistered.
                int i = new PushRegisterRequest(CommonSettingPrefs.getInstance().getUuid(), 0L, regid).execute();
                if (i == 1) {
                    Log.d("MiPushManager", "deregister success");
                } else {
                    Log.d("MiPushManager", "deregister error:" + i);
                }
            }
        });
    }
}
