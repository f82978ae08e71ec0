package com.zaltatro.fanxing.push;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * Handles the messages that Xiaomi push hands to the app's receiver.
 */
public interface MessageReceiver2 {

    void onReceivePassThroughMessage(Context context, MiPushMessage message);

    void onNotificationMessageClicked(Context context, MiPushMessage message);

    void onNotificationMessageArrived(Context context, MiPushMessage message);
}
