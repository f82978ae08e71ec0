package com.zaltatro.sdk.external.base.push.service;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.zaltatro.sdk.external.base.push.agent.KGPushAgent;
import com.zaltatro.sdk.push.helper.PushUtils;

import java.util.Map;

/**
 * Turns what each push channel delivers (a Xiaomi message, the intent an OPPO or Huawei
 * notification opens, the data of a Vivo notification) into a KGPushMessage and hands it to the
 * app's push runtime: arrived messages as received, tapped ones as clicked.
 */
public class MessageDispatcher {

    private static void received(Context context, KGPushMessage message, boolean foreground) {
        if (KGPushAgent.get().checkRuntime()) {
            KGPushAgent.get().runtime().onReceiveMessage(context, message, foreground);
        }
    }

    private static void clicked(Context context, KGPushMessage message) {
        if (KGPushAgent.get().checkRuntime()) {
            KGPushAgent.get().runtime().onNotificationMessageClicked(context, message);
        }
    }

    public static void onMIReceivePassThroughMessage(Context context, MiPushMessage message) {
        received(context, PushUtils.translateFromKGMiPushMsg(message), false);
    }

    public static void onMINotificationMessageArrived(Context context, MiPushMessage message) {
        received(context, PushUtils.translateFromKGMiPushMsg(message), false);
    }

    public static void onMINotificationMessageClicked(Context context, MiPushMessage message) {
        clicked(context, PushUtils.translateFromKGMiPushMsg(message));
    }

    public static void onOPNotificationMessageClicked(Context context, Intent intent) {
        clicked(context, PushUtils.translateFromOPIntent(intent));
    }

    public static void onHWNotificationMessageClicked(Context context, Intent intent) {
        clicked(context, PushUtils.translateFromHWIntent(intent));
    }

    public static void onVVNotificationMessageClicked(Context context, Map<String, String> data) {
        clicked(context, PushUtils.translateFromVVIntent(data));
    }
}
