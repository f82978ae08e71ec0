package com.zaltatro.common.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.notify.listener.NotifClickListener;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the app's message notifications and routes their clicks. A notification is built by the
 * builder class that the message names; a tap opens the app's start screen with the notification's
 * extras, and the screen (or a service) that receives them hands them to shouldHandle, which calls
 * the click handler class that the notification named. The user's switches for notifications,
 * sound and vibration apply to every notification shown after they change.
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";
    private static final String EXTRA_HANDLER = "notify_click_handler";
    private static final String EXTRA_TAG = "notify_tag";
    private static final String EXTRA_ID = "notify_id";
    private static final String EXTRA_TYPE = "notify_type";
    /** The message entity that the click handler reads. */
    public static final String EXTRA_MSG_ENTITY = "intent_msg_entity";

    private static volatile NotificationHelper instance;

    private boolean notificationEnabled;
    private boolean soundEnabled;
    private Uri sound;
    private boolean vibrationEnabled;
    /** The notifications shown and not yet tapped or cancelled, as "id/tag". */
    private final Set<String> unread = new HashSet<>();

    private NotificationHelper() {
        AudioSettingsPreferences prefs = AudioSettingsPreferences.getInstance();
        notificationEnabled = prefs.isNotificationEnabled();
        soundEnabled = prefs.isSoundEnabled();
        vibrationEnabled = prefs.isVibrationEnabled();
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return KGCommonApplication.getContext();
    }

    private NotificationManager manager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String key(int id, String tag) {
        return id + "/" + (tag == null ? "" : tag);
    }

    public void setNotificationEnabled(boolean enabled) {
        this.notificationEnabled = enabled;
    }

    /** sound: the notification sound, or null for the system's. */
    public void setSoundEnabled(boolean enabled, Uri sound) {
        this.soundEnabled = enabled;
        this.sound = sound;
    }

    public void setVibrationEnabled(boolean enabled) {
        this.vibrationEnabled = enabled;
    }

    /** The large icon of a message's notification: the app's icon. */
    public Bitmap getLargeIcon(String tag, MsgEntity entity) {
        Drawable icon = context().getApplicationInfo().loadIcon(context().getPackageManager());
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    /** A notification without a tag or an icon of its own. */
    public void showNotification(Class<? extends KGNotificationBuilder> builderClass,
            Class<? extends NotifClickListener> handlerClass, int id, String title, String tips, String content,
            MsgEntity entity) {
        showNotification(builderClass, handlerClass, "", id, title, tips, content, 0, entity, null);
    }

    /**
     * Shows (or replaces) the notification id/tag. flag is handed to the click handler as the
     * click's type. Nothing shows while the user has turned notifications off.
     */
    public void showNotification(Class<? extends KGNotificationBuilder> builderClass,
            Class<? extends NotifClickListener> handlerClass, String tag, int id, String title, String tips,
            String content, int flag, MsgEntity entity, Bitmap largeIcon) {
        if (!notificationEnabled) {
            return;
        }
        Context context = context();
        KGNotificationBuilder builder;
        try {
            builder = builderClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            DebugLog.error(TAG, e);
            return;
        }
        Intent click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (click == null) {
            return;
        }
        click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        click.putExtra(EXTRA_HANDLER, handlerClass.getName());
        click.putExtra(EXTRA_TAG, tag);
        click.putExtra(EXTRA_ID, id);
        click.putExtra(EXTRA_TYPE, flag);
        if (entity != null) {
            click.putExtra(EXTRA_MSG_ENTITY, entity);
        }
        // Each id/tag gets its own pending intent, so the extras of one notification don't
        // replace another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, key(id, tag).hashCode(), click,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification notification = builder.build(title, tips, content, largeIcon, pendingIntent,
                soundEnabled, vibrationEnabled);
        if (soundEnabled && sound != null) {
            notification.sound = sound;
        }
        // An empty tag is no tag, so that cancel(id) takes the notification off.
        manager().notify(tag == null || tag.isEmpty() ? null : tag, id, notification);
        unread.add(key(id, tag));
    }

    /**
     * Takes the click of a notification shown here: calls its click handler with the given context
     * and returns true. Any other intent is left to the caller (false).
     */
    public boolean shouldHandle(Context context, Intent intent) {
        String handlerName = intent == null ? null : intent.getStringExtra(EXTRA_HANDLER);
        if (handlerName == null) {
            return false;
        }
        String tag = intent.getStringExtra(EXTRA_TAG);
        int id = intent.getIntExtra(EXTRA_ID, 0);
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        // The extras are taken off, so the same intent is not handled twice.
        intent.removeExtra(EXTRA_HANDLER);
        unread.remove(key(id, tag));
        try {
            NotifClickListener handler = (NotifClickListener) Class.forName(handlerName).newInstance();
            handler.onNotifClick(context, tag, id, type, intent);
        } catch (Exception e) {
            DebugLog.error(TAG, e);
        }
        return true;
    }

    public void cancel(int id) {
        manager().cancel(id);
        unread.remove(key(id, ""));
    }

    public void cancelWithTag(int id, String tag) {
        manager().cancel(tag == null || tag.isEmpty() ? null : tag, id);
        unread.remove(key(id, tag));
    }

    /**
     * inStatusBar: count only the app's notifications still in the status bar; else every
     * notification shown and not yet tapped or cancelled here.
     */
    public int getUnreadCount(boolean inStatusBar) {
        if (inStatusBar && Build.VERSION.SDK_INT >= 23) {
            StatusBarNotification[] active = manager().getActiveNotifications();
            return active == null ? 0 : active.length;
        }
        return unread.size();
    }
}
