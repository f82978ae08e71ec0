/*
 * Puts a Service into the foreground with a notification for the song-recognition feature on API
 * 26 and above. The notification's title reflects whether the floating ball is enabled. Tapping it
 * opens MediaActivity on the recognition screen.
 */
package com.zaltatro.android.app.deskwidget.floatball.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.channel.NotificationChannelUtil;
import com.zaltatro.viper.R;

public class ForegroundNotifier {

    /**
     * Below API 26 nothing happens. Any exception from building the notification or from
     * startForeground is logged and swallowed, so the service keeps running without the foreground
     * state.
     */
    public void startForeground(Service service) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                Notification notification = buildNotification(service);

                // From API 30 the foreground type is declared as microphone, matching the audio
                // recording that recognition needs; earlier levels use the two-argument overload.
                if (Build.VERSION.SDK_INT >= 30) {
                    service.startForeground(231207, notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                } else {
                    service.startForeground(231207, notification);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Applies the same two conditions as FloatBallController.isEnabled, the stored open flag and
     * overlay permission, but has no side effect on the preference or the service.
     */
    public static boolean isIdentifyEnabled() {
        return AudioSettingsPreferences.getInstance().isIdentifyBallOpen() &&
                DisplayUtils.canDrawOverlays(KGCommonApplication.getContext());
    }

    private Notification buildNotification(Service service) {
        Context context = KGCommonApplication.getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The action and the from_foreground_service extra let MediaActivity tell that it was
        // opened from this notification.
        Intent notificationIntent = new KGIntent(service, MediaActivity.class);
        notificationIntent.setAction("com.zaltatro.viper.action.music_identify_open_fragment");
        notificationIntent.putExtra("from_foreground_service", true);

        // Request code 0 with FLAG_UPDATE_CURRENT means every build refreshes the same
        // PendingIntent instead of adding another one. FLAG_IMMUTABLE keeps its intent from being
        // altered by the receiver.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Chosen each time the notification is built, so a later startForeground call picks up a
        // change to the enabled state.
        String title = isIdentifyEnabled()
                ? "听歌识曲悬浮球已开启"
                : "听歌识曲正在运行";

        Notification notify = new NotificationCompat.Builder(context, "kg_viper_normal")
                .setContentTitle(title)
                .setContentText("可识别其他App音乐")
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSound(null)
                .setVibrate(null)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        // The base icon is replaced by the second drawable whenever the SDK level reported by
        // DisplayUtils is 21 or higher.
        notify.icon = R.drawable.stat_notify_musicplayer;
        if (DisplayUtils.getSdkVersion() >= 21) {
            notify.icon = R.drawable.stat_notify_musicplayer_for5;
        }

        // Channel setup failures are logged and do not stop the notification from being returned.
        if (nm != null) {
            try {
                NotificationChannelUtil.createChannelFor(context, notify);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }

        return notify;
    }
}
