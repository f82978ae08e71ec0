/*
 * Sets up the KGPushAgent push SDK and gives it the app's runtime. init builds a KGPushConfig from
 * the app id and key in ConfigManager2 plus fixed per-vendor values, switches the agent to debug
 * mode if the preference asks for it, and hands the agent a PushRuntimeImpl. register, unregister,
 * login and logout then forward to the same KGPushAgent.get() instance. The agent calls back into
 * PushRuntimeImpl for user, device and version data and for incoming messages. Incoming messages
 * are filtered by isMessageDeliverable before being rebroadcast, and notification clicks restart
 * the splash activity with the message attached.
 */
package com.zaltatro.common.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.channel.NotificationChannelUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.external.base.push.agent.KGPushConfig;
import com.zaltatro.sdk.external.base.push.agent.KGPushRuntime;
import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KugouPushManager {
    static MsgManager messageHelper;
    static String TAG = "pushSdk";

    public static void init() {
        DebugLog.e(TAG, "initSDK");
        // The context check guards only the base-context attach and the channel creation; the
        // agent init below runs either way, using the attached Application.
        if (KGCommonApplication.getContext() != null) {
            KGPushAgent.App.attachBaseContext(KGCommonApplication.getContext());
            NotificationChannelUtil.createPushChannel(KGCommonApplication.getContext());
        }
        messageHelper = MsgManager.getInstance();

        // isAppIdAllowed reads this same appid key again, so a pushed message whose appid_block
        // equals this value is dropped.
        String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        String https = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        KGPushConfig config = new KGPushConfig.Builder().kugou(appId, https).oppo("and325").vivo("and525").hw("and225").mi("and825").needKgPush(true).build();
        // This is checked before init, so the agent is already in debug mode when init runs; only
        // the stored push-debug preference decides it.
        if (SettingPreferences.getInstance().isPushDebugEnable()) {
            KGPushAgent.switchToDebugMode();
        }
        // PushRuntimeImpl is the callback object the agent queries for identity data and notifies
        // of messages and clicks.
        KGPushAgent.get().init(KGCommonApplication.getAttachApplication(), new PushRuntimeImpl(), config);
    }

    public static void register() {
        KGPushAgent.get().register();
    }

    public static void unregister() {
        KGPushAgent.get().unregister();
    }

    public static void login() {
        DebugLog.log(TAG, "onLoginSuccess");
        // The user id and token come from the current login info at call time; getKuGouId and
        // getKuGouToken read the same source again each time the agent asks.
        KGPushAgent.get().login(UserVipHelper.getLoginInfo().userId, UserVipHelper.getLoginInfo().token);
        // Each forwarded login also reports whether system notifications are enabled, as the ft
        // value of EVENT_20242.
        String status = DisplayUtils.isNotificationEnabled(KGCommonApplication.getContext()) ? "开启" : "关闭";
        BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20242).setFt(status));
    }

    public static void logout() {
        DebugLog.e(TAG, "onLogout");
        KGPushAgent.get().logout();
    }

    /**
     * This is the runtime handed to the agent in init. Its identity getters read live values on
     * every call, postTaskToIOThread runs work on TaskExecutor, and the two message callbacks
     * decide whether to rebroadcast a message or open the splash screen.
     */
    static class PushRuntimeImpl extends KGPushRuntime.AbsDefaultRuntime {
        @Override
        public long getKuGouId() {
            DebugLog.log(TAG, "getKuGouId:" + UserVipHelper.getLoginInfo().userId);
            return UserVipHelper.getLoginInfo().userId;
        }

        @Override
        public String getKuGouToken() {
            DebugLog.log(TAG, "getKuGouToken:" + UserVipHelper.getLoginInfo().token);
            return UserVipHelper.getLoginInfo().token;
        }

        @Override
        public String getChannel() {
            return DisplayUtils.getChannelId(KGCommonApplication.getContext());
        }

        @Override
        public String getDeviceId() {
            return DisplayUtils.getDeviceId(KGCommonApplication.getContext());
        }

        @Override
        public String getUUID() {
            return CommonSettingPrefs.getInstance().getUuid();
        }

        @Override
        public String getAndroidId() {
            return CommonSettingPrefs.getInstance().getAndroidId(KGCommonApplication.getContext());
        }

        @Override
        public int getVersion() {
            return DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        }

        @Override
        public void postTaskToIOThread(Runnable runnable) {
            TaskExecutor.getInstance().execute(runnable);
        }

        @Override
        public void onReceiveMessage(Context context, KGPushMessage message, boolean foreground) {
            DebugLog.e(TAG, "onReceiveMessage " + message);
            // Messages that fail the appid, version or duplicate checks are dropped without
            // notice; everything else is sent out as a broadcast, including content that cannot be
            // parsed.
            if (!isMessageDeliverable(message)) {
                return;
            }
            sendMessageBroadcast(context, message, foreground);
        }

        @Override
        public void onNotificationMessageClicked(Context context, KGPushMessage message) {
            DebugLog.e(TAG, "onNotificationMessageClicked " + message);
            // A click with a null message or empty content does nothing. Any other click starts
            // the splash activity directly, without the deliverability checks applied to received
            // messages.
            if (message == null || TextUtils.isEmpty(message.getContent()))
                return;

            startSplashWithMessage(context, message);
        }

        @Override
        public String getDfid() {
            return CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash();
        }

        @Override
        public void outPut(String s, int i) {
            // Only the text is logged, under a fixed tag.
            DebugLog.e("pushSdk outPut", s);
        }

        /**
         * 判断appId是否为空或不是本应用的id
         *
         * @param appId
         * @return true, 未屏蔽本应用
         */
        private boolean isAppIdAllowed(String appId) {
            // An empty appid_block blocks nothing. A non-empty one blocks the message only when it
            // equals this app's configured appid: an equal value returns false and any other value
            // returns true.
            String kgId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
            if (TextUtils.isEmpty(appId)) {
                return true;
            }
            return !appId.equals(kgId);
        }

        /**
         * 判断android版本是否在限制版本范围内
         *
         * @param androidVersion 限制的最小版本号
         * @return true, 在范围内
         */
        private boolean isAndroidVersionOk(int androidVersion) {
            int vsersion = DisplayUtils.getVersionCode(KGCommonApplication.getContext());

            // A missing android_version field comes back as 0 from optInt, so 0 or below means no
            // limit. Otherwise the app's version code must reach the limit; for example, a limit
            // of 500 passes at code 500 and fails at 480.
            if (androidVersion <= 0) {
                return true;
            }
            return vsersion >= androidVersion;
        }

        /**
         * 判断消息是否为重复消息，消息是否在黑名单中
         *
         * @param message 推送的消息
         * @return true, 可以展示
         */
        private boolean isMessageDeliverable(KGPushMessage message) {
            try {
                // The pushed content must be a JSON object with a nested "message" object; fields
                // are read with opt methods, so missing ones become empty strings or 0.
                JSONObject jsonObject = new JSONObject(message.getContent());
                JSONObject messageObject = jsonObject.optJSONObject("message");
                if (messageObject == null) {
                    return false;
                }
                String unique_id = messageObject.optString("unique_id");
                String appid_block = messageObject.optString("appid_block");
                int android_version = messageObject.optInt("android_version");
                if (!isAppIdAllowed(appid_block)) {
                    return false;
                }
                if (!isAndroidVersionOk(android_version)) {
                    return false;
                }
                // Without a unique_id there is nothing to compare, so the message passes once the
                // appid and version checks have passed.
                if (TextUtils.isEmpty(unique_id)) {
                    return true;
                }
                // Duplicates are looked up in the logged-in user's stored conversation list; each
                // stored entry's message text is parsed as JSON and its top-level unique_id is
                // compared.
                List<Pair<MsgEntity, Integer>> list = MsgDao.getConversationList(UserVipHelper.getLoginUserId(), false);
                if (list == null) {
                    return true;
                }
                for (Pair<MsgEntity, Integer> pair : list) {
                    MsgEntity msgEntity = pair.first;
                    String msgStr = msgEntity.message;
                    if (TextUtils.isEmpty(msgStr)) {
                        continue;
                    }
                    // If any stored text is not valid JSON, the exception ends the loop early and
                    // control falls through to return true, so later entries are never checked.
                    JSONObject msgObj = new JSONObject(msgStr);
                    String msgUniqueId = msgObj.optString("unique_id");
                    if (unique_id.equals(msgUniqueId)) {
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no duplicate was found or when parsing threw; in both cases the message
            // is delivered.
            return true;
        }
    }

    /**
     * Rebroadcasts through BroadcastUtils under the push.message action, with the message as the
     * kgPushMessage extra. Neither context nor foreground goes into the intent, and a send failure
     * is only printed.
     */
    public static void sendMessageBroadcast(Context context, KGPushMessage message, boolean foreground) {
        try {
            Intent intent = new Intent("com.zaltatro.viper.action.push.message");
            intent.putExtra("kgPushMessage", message);
            BroadcastUtils.send(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startSplashWithMessage(Context context, KGPushMessage message) {
        try {
            Intent intent = new KGIntent();
            // The target activity is named by a string, so if no such class exists the start fails
            // here and the exception is only printed.
            intent.setClassName(context, "com.zaltatro.android.app.splash.SplashActivity");
            intent.setAction(Intent.ACTION_MAIN);
            // setFlags replaces any earlier flags and NEW_TASK is then added. CLEAR_TASK only
            // takes effect together with NEW_TASK, and the pair clears the existing task before
            // the splash activity starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("kgPushMessage", message);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
