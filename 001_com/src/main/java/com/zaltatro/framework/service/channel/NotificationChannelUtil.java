/*
 * Registers Android O notification channels for the app's notification ids before notifications
 * are posted; below API 26 every method here does nothing. createChannelFor reads the id from an
 * already built notification and passes it to createChannel. createChannel picks a display name
 * and an importance for each known id. createPushChannel separately adds the system push channel
 * once, when DisplayUtils enables it.
 */
package com.zaltatro.framework.service.channel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;

public class NotificationChannelUtil {

    /**
     * Creates the channel named by an already built notification so it can be posted. An empty
     * channel id is reported through ErrorReporter and no channel is created.
     */
    public static void createChannelFor(final Context context, Notification notification) {
        // Channels exist only from API 26, so older releases need no setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = notification.getChannelId();
            if (TextUtils.isEmpty(channelId)) {
                ErrorReporter.report("channelId was not set");
                return;
            }
            // Passing false for the silent flag lets the channel keep the platform's default sound
            // and vibration for its importance.
            createChannel(context, channelId, false);
        }
    }

    public static void createChannel(final Context context, String channelId, boolean isSilent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // These defaults apply to any id not matched below: the general message name with
                // IMPORTANCE_DEFAULT.
                String channelName = "VIPER HiFi 消息提示";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                switch (channelId) {
                    case "kg_viper_play": //播放控制条
                        channelName = "VIPER HiFi 播放控制条";
                        importance = NotificationManager.IMPORTANCE_LOW;
                        break;
                    case "kg_viper_push":
                        channelName = "VIPER HiFi 推送消息";
                        break;
                    case "kg_viper_normal": //通用
                        importance = NotificationManager.IMPORTANCE_LOW;
                        break;
                    case "viper_lockscreen": //锁屏歌词
                        channelName = "锁屏歌词";
                        // Lock-screen lyrics get high importance unless Build.BRAND, lower-cased,
                        // contains huawei or honor. For example, a brand of HONOR becomes honor
                        // and picks IMPORTANCE_LOW.
                        importance = Build.BRAND.toLowerCase().contains("huawei") || Build.BRAND.toLowerCase().contains("honor") ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH;
                        break;
                }

                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                // Vibration and sound are cleared on the channel object before it is registered
                // below.
                if (isSilent) {
                    channel.enableVibration(false);
                    channel.setSound(null, null);
                }
                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Creates viper_system_push only when DisplayUtils enables the system push channel and the
     * manager has no channel with that id yet. Repeated calls therefore leave an existing channel
     * untouched.
     */
    public static void createPushChannel(Context context) {
        if (DisplayUtils.isSystemPushChannelEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    if (manager.getNotificationChannel("viper_system_push") == null) {
                        manager.createNotificationChannel(new NotificationChannel("viper_system_push", "VIPER HiFi推送消息", NotificationManager.IMPORTANCE_DEFAULT));
                    }
                }
            }
        }
    }
}
