package com.zaltatro.fanxing.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.push.MiMsgNotifBuilder;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * A pass-through message is shown as a notification of its own (title and description, or its
 * content), and a tapped notification opens the app; a notification that push shows itself needs
 * nothing more when it arrives.
 */
public class DefaultMessageReceiver implements MessageReceiver2 {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String content = TextUtils.isEmpty(message.getDescription()) ? message.getContent() : message.getDescription();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = launch == null ? null
                : PendingIntent.getActivity(context, message.getNotifyId(), launch, PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(message.getNotifyId(), new MiMsgNotifBuilder(context)
                .build(message.getTitle(), content, content, null, contentIntent, true, false));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
