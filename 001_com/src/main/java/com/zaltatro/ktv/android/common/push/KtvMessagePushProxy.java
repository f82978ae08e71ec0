package com.zaltatro.ktv.android.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.entity.MsgListenerAdapter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.framework.common.util.PreferenceUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * ktv消息推送声明类 声明下消息, 集体放到这里
 */
public class KtvMessagePushProxy {
    private static String TAG = "NewKtvMessagePushProxy";
    private static Context appContext;
    private static volatile KtvMessagePushProxy instance;
    private static final Object lock = new Object();
    private static boolean newCompetitionFlag;//比赛消息
    private static boolean newEventFlag;//活动消息

    private LoginStateReceiver receiver;
    private Handler handler;

    private KtvMessagePushProxy(Context context) {
        appContext = context;
    }

    public static KtvMessagePushProxy getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new KtvMessagePushProxy(context.getApplicationContext());
                appContext = context.getApplicationContext();
            }
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            queryUnreadMessages();
        }
    };

    /**
     * 注册监听
     */
    public void register() {
        if (!KGCommonApplication.isForeProcess()) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "registerReceiver 注册监听");
        }
        receiver = new LoginStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(receiver, filter);
        if (handler != null) {
            try {
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, 3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询下是否有未读消息
     */
    private static void queryUnreadMessages() {
        if (KtvUserSession.isLoggedIn()) {
            //比赛
            final String msgTag = "kcompetition";
            int unReadCount = MsgStatistics.getUnreadCount(msgTag);
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "unReadCount:" + unReadCount);
            }
            if (unReadCount > 0) {
                //有未读消息，获取具体消息
                MsgListEntity list = MsgStatistics.getMsgList(msgTag, -1, unReadCount);
                if (list != null) {
                    List<MsgEntity> msgList = list.messages;
                    if (msgList != null && msgList.size() > 0) {
                        MsgEntity entity = msgList.get(0);
                        String message = entity.message;
                        try {
                            JSONObject object = new JSONObject(message);
                            int type = object.optInt("type");
                            if (type == 23) {//根据type判断是否是比赛消息
                                newCompetitionFlag = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {//没有未读消息
                newCompetitionFlag = false;
            }
            PreferenceUtil.putBoolean(withUserSuffix(KtvIntent.dynamicMatchKey), newCompetitionFlag);
            if (newCompetitionFlag) {
                sendNewMatchBroadcast(true);
            }
            //活动
            final String eventTag = "ktveventnotify";
            int eventUnReadCount = MsgStatistics.getUnreadCount(eventTag);
            if (eventUnReadCount > 0) {
                newEventFlag = true;
            }
            PreferenceUtil.putBoolean(withUserSuffix(KtvIntent.dynamicOpusKey), newEventFlag);
            if (newEventFlag) {
                sendNewDynamicBroadcast(true);
            }

        }
    }

    private static void sendNewMatchBroadcast(boolean newResult) {
        Intent intent = new Intent("com.zaltatro.ktv.action.new.message");
        intent.putExtra(KtvIntent.msgTypeKey, "isNewMatchResult");
        intent.putExtra(KtvIntent.msgResultKey, newResult);
        if (DebugLog.isDebug) {
            DebugLog.debug("ktvMessagePush", "发送广播 isNewMatchResult:" + newResult);
        }
        BroadcastUtils.send(intent);
    }

    private static void sendNewDynamicBroadcast(boolean newResult) {
        Intent intent = new Intent("com.zaltatro.ktv.action.new.message");
        intent.putExtra(KtvIntent.msgTypeKey, "isNewDynamic");
        intent.putExtra(KtvIntent.msgResultKey, newResult);
        if (DebugLog.isDebug) {
            DebugLog.debug("ktvMessagePush", "发送广播 isNewDynamic:" + newResult);
        }
        BroadcastUtils.send(intent);
    }

    /**
     * 获取user小红点标志
     */
    public static String withUserSuffix(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        if (KtvUserSession.isLoggedIn()) {
            long userId = KtvUserSession.getUserId();
            sb.append(userId);
        } else {
            sb.append("unLogin");
        }
        return sb.toString();
    }

    class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.zaltatro.viper.user_login_success")) {
                if (DebugLog.isDebug) {
                    DebugLog.debug(TAG, "登陆成功");
                }
                if (handler != null) {
                    try {
                        handler.removeCallbacks(refreshTask);
                        handler.postDelayed(refreshTask, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals(action, "com.zaltatro.viper.user_logout")) {//登出后，清除标志位
                newCompetitionFlag = false;
                newEventFlag = false;
                sendNewMatchBroadcast(false);
                sendNewDynamicBroadcast(false);
            }
        }
    }

    /**
     * 注销监听
     */
    public void unregister() {
        if (receiver != null) {
            BroadcastUtils.unregisterReceiver(receiver);
            receiver = null;
        }

    }

    /**
     * 注册消息监听
     */
    public static void registerInternal() {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "registerInternal");
        }
        registerListeners();
    }

    /**
     * 注销消息监听
     */
    public static void unregisterInternal() {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "unregisterInternal");
        }
        unregisterListeners();
    }

    public static void registerListeners() {
        MsgStatistics.registerListener("kcompetition", messageListener);
        MsgStatistics.registerListener("ktveventnotify", messageListener);
    }

    public static void unregisterListeners() {
        MsgStatistics.unregisterListener("kcompetition", messageListener);
        MsgStatistics.unregisterListener("ktveventnotify", messageListener);
    }

    private static MsgListenerAdapter messageListener = new MsgListenerAdapter() {

        @Override
        public int onNewMsgs(MsgEntity[] msgs, boolean arg1, int arg2)
                throws RemoteException {
            for (MsgEntity entity : msgs) {
                if (entity != null) {
                    if (TextUtils.equals(entity.tag, "kcompetition")) {
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, "onNewMsgs:" + msgs.length + "|msgs:" + entity.message);
                        }
                        String message = entity.message;
                        try {
                            JSONObject object = new JSONObject(message);
                            int type = object.optInt("type");
                            if (type == 23) {//根据type判断是否是比赛消息
                                newCompetitionFlag = true;
                                PreferenceUtil.putBoolean(withUserSuffix(KtvIntent.dynamicMatchKey), true);
                                sendNewMatchBroadcast(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(entity.tag, "ktveventnotify")) {
                        if (DebugLog.isDebug) {
                            DebugLog.info(TAG, "onNewMsgs:" + msgs.length + "|msgs:" + entity.message);
                        }
                        if (entity.msgtype == -6) {//活动
                            newEventFlag = true;
                            sendNewDynamicBroadcast(true);
                        }
                    }
                }
            }
            return 0;
        }
    };

}
