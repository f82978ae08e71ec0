package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.zaltatro.android.app.player.PlayerMenuHandler;

/**
 * Watches the system settings while a player page lives: when the system volume changes from
 * outside the page (the volume keys, another app), the open player menu's volume bar follows it.
 * The page creates it when its activity is created and releases it with its view.
 */
public class SystemObserver extends ContentObserver {

    private Context context;

    public SystemObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context != null ? context.getApplicationContext() : null;
        if (this.context != null) {
            this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        if (PlayerMenuHandler.hasInstance()) {
            PlayerMenuHandler.getInstance().refreshProgressIfShowing();
        }
    }

    public void release() {
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(this);
            context = null;
        }
    }
}
