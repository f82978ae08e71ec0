package com.zaltatro.common.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.zaltatro.viper.R;

/**
 * Builds the app's plain notifications: a title, a text and what a tap opens, on a channel of the
 * app. The notification carries its content view, so callers can read the system's text colours
 * from it.
 */
public class NotificationBuilder {

    /** The channel of notifications that name none. */
    public static final String DEFAULT_CHANNEL = "kg_viper_normal";

    public static Notification build(Context context, String title, String content, PendingIntent contentIntent) {
        return build(context, title, content, contentIntent, DEFAULT_CHANNEL);
    }

    public static Notification build(Context context, String title, String content, PendingIntent contentIntent,
            String channelId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            ensureChannel(context, channelId);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.stat_notify_musicplayer_for5)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis());
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        Notification notification = builder.build();
        if (notification.contentView == null && Build.VERSION.SDK_INT >= 24) {
            notification.contentView = builder.createContentView();
        }
        return notification;
    }

    /** Creates the channel once; its name is its id. */
    static void ensureChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
