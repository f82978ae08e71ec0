/*
 * Handles push events delivered to a remote listener stub. Each event's JSON message is parsed for
 * a type and a room id, then routed to callback events and, for some types, to a notification.
 * Events go out through CallbackHolder keyed by this class's canonical name, and the event name
 * tells listeners what happened. showNotification parses the same message again and posts a
 * notification only for type 8, reusing one cached NotificationManager.
 */
package com.zaltatro.fanxing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.callback.CallbackHolder;
import com.zaltatro.common.notify.NotificationBuilder;
import com.zaltatro.common.push.IMessageListener;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util.NumberUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver {
    private static NotificationManager notificationManager;
    private static IMessageListener.Stub pushListener = new IMessageListener.Stub() {

        @Override
        public void onPushEvent(String message, String packageName) throws RemoteException {
            String roomId = "";
            int type = -1;
            if (DebugLog.enabled) {
                DebugLog.error("MessageReceiver", message);
            }
            // Dispatched for every push, before parsing, so listeners see it even when the message
            // is not valid JSON.
            CallbackHolder.dispatchEvent(MessageReceiver.class.getCanonicalName(), "loadDexForceAndBack");
            try {
                JSONObject json = new JSONObject(message);
                type = json.optInt("type", -1);
                roomId = json.optString("roomId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Type 11 is handled here whatever its roomId, so the branches below never see it.
            if (type == 11) {
                Context context = KGCommonApplication.getContext();
                if (context != null) {
                    showNotification(context, message);
                }
                CallbackHolder.dispatchEvent(MessageReceiver.class.getCanonicalName(), MessageReceiver.NOTIFY_DAILY_TASK_MSG);
            } else if (TextUtils.isEmpty(roomId)) {
                if (MessageReceiver.isUpdateType(type)) {
                    CallbackHolder.dispatchEvent(MessageReceiver.class.getCanonicalName(), MessageReceiver.NOTIFY_UPDATE_MESSAGE);
                } else if (!MessageReceiver.isJumpType(type)) {
                } else {
                    if (KGCommonApplication.getContext() != null) {
                        showNotification(KGCommonApplication.getContext(), message);
                    }
                }
            } else {
                try {
                    // With a room id, the parsed id goes out first, then the same update or jump
                    // handling as above runs; for example type 3 with roomId 100 dispatches the
                    // room id and then an update event.
                    CallbackHolder.dispatchEventWithValue(MessageReceiver.class.getCanonicalName(), MessageReceiver.NOTIFY_OPLAY_MESSAGE, NumberUtil.parseIntOrZero(roomId));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (MessageReceiver.isUpdateType(type)) {
                    CallbackHolder.dispatchEvent(MessageReceiver.class.getCanonicalName(), MessageReceiver.NOTIFY_UPDATE_MESSAGE);
                } else if (!MessageReceiver.isJumpType(type)) {
                } else {
                    if (KGCommonApplication.getContext() != null) {
                        showNotification(KGCommonApplication.getContext(), message);
                    }
                }
            }
        }

        @Override
        public void onPushSwitch(boolean status) throws RemoteException {
            if (status) {
                if (DebugLog.enabled) {
                    DebugLog.info("Statistics", "拉取消息成功");
                }
            } else if (DebugLog.enabled) {
                DebugLog.info("Statistics", "拉取消息失败");
            }
        }

        @Override
        public void onMessagesReceived(PushMessage[] messages) throws RemoteException {
        }
    };
    private static final String NOTIFY_UPDATE_MESSAGE = "notifyUpdateMessage";
    private static final String NOTIFY_OPLAY_MESSAGE = "notifyOPlayMessage";
    private static final String NOTIFY_DAILY_TASK_MSG = "notifyDailyTaskMsg";

    private static boolean isUpdateType(int type) {
        // Update types are 1 to 4 and everything above 8 except 21; for example 9 and 20 qualify,
        // while 5, 21 and any negative value do not.
        return ((type >= 1 && type <= 4) || type > 8) && type != 21;
    }

    private static boolean isJumpType(int type) {
        // Jump types 5 to 8 never overlap the update types, so at most one of the two branches
        // fires.
        return type >= 5 && type <= 8;
    }

    private static void showNotification(Context context, String message) {
        String roomId = "";
        String alert = "";
        String title = "";
        int vipSwitch = 0;
        long concertId = 0;
        int type = 0;
        try {
            JSONObject json = new JSONObject(message);
            roomId = json.optString("roomId");
            alert = json.optString("alert", "");
            type = json.optInt("type", -1);
            title = json.optString("title", "");
            // Concert pushes carry a concert id and a VIP switch, and use the alert text as the
            // title in place of the title field.
            if (type == 8) {
                concertId = json.optLong("concertId");
                vipSwitch = json.optInt("vipSwitch", 0);
                title = json.optString("alert");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Created once and kept in the static field for later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
        }
        // Requires a room id unless the type is 11; the default alert text fills in when the
        // message has none.
        if (!TextUtils.isEmpty(roomId) || type == 11) {
            if (TextUtils.isEmpty(alert)) {
                alert = "TA开播了,来看看吧";
            }
            Intent intent = new Intent();
            // Only concert pushes (type 8) end up as a notification.
            switch (type) {
                case 5:
                    return;
                case 6:
                    return;
                case 7:
                    return;
                case 8:
                    intent.putExtra("CLASS", "com.zaltatro.fanxing_v2.modules.kugoulive.liveroom.KugouLiveRoomActivity");
                    intent.putExtra("KEY_ROOMID", roomId);
                    intent.putExtra("KEY_CONCERTID", concertId);
                    intent.putExtra("KEY_VIPSWITCH", vipSwitch);
                    intent.putExtra("KEY_TITLE", title);
                    intent.setClass(context, FXNotifyJumpActivity.class);
                    intent.setFlags(335544320);
                    // The room id serves as both the pending intent's request code and the
                    // notification id, so a later concert push for the same room replaces the
                    // earlier notification and, with FLAG_UPDATE_CURRENT, its extras.
                    Notification notification = NotificationBuilder.build(context, "开播通知", alert, PendingIntent.getActivity(context, Integer.parseInt(roomId), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    notification.flags |= 1;
                    notification.flags |= 16;
                    notification.defaults = 4;
                    notification.when = System.currentTimeMillis();
                    notification.tickerText = context.getString(ResourceIds.StringRes2.app_name);
                    try {
                        // An exception while posting is logged, and the method returns with no
                        // notification shown.
                        notificationManager.notify(Integer.parseInt(roomId), notification);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 11:
                    return;
                default:
                    return;
            }
        }
    }
}
