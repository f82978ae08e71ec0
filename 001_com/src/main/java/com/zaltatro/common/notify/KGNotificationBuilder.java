package com.zaltatro.common.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.zaltatro.viper.R;

/**
 * Builds the notifications of one kind of message on that kind's channel. NotificationHelper makes
 * a builder of the class a message names and builds its notification with it.
 */
public class KGNotificationBuilder {

    protected final Context context;
    protected final String channelId;

    public KGNotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * tips is the ticker that the status bar shows as the notification comes; sound and vibration
     * follow the user's settings.
     */
    public Notification build(String title, String tips, String content, Bitmap largeIcon,
            PendingIntent contentIntent, boolean sound, boolean vibrate) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationBuilder.ensureChannel(context, channelId);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
        builder.setSmallIcon(R.drawable.stat_notify_musicplayer_for5)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(tips)
                .setAutoCancel(true)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        return builder.build();
    }
}
