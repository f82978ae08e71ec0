package com.zaltatro.android.notification;

import android.content.Context;

import com.zaltatro.common.notification.NotificationListener;

/**
 * The playback service registers this under key 2 of NotificationRegistry. The registry only
 * stores listeners and NotificationListener declares no methods, so it carries no behaviour.
 */
public class MediaPlayerNotifier implements NotificationListener {

    private static volatile MediaPlayerNotifier instance;

    private final Context context;

    private MediaPlayerNotifier(Context context) {
        this.context = context;
    }

    public static MediaPlayerNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaPlayerNotifier.class) {
                if (instance == null) {
                    instance = new MediaPlayerNotifier(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
