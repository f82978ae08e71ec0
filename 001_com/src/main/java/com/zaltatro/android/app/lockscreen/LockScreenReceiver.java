package com.zaltatro.android.app.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener (the playback service) when the screen goes off, when it comes back on and
 * when the user unlocks it.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    public interface LockScreenListener {
        void onScreenOff();

        void onScreenOn();

        void onUserPresent();
    }

    private final LockScreenListener listener;

    public LockScreenReceiver(LockScreenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            listener.onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            listener.onScreenOn();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            listener.onUserPresent();
        }
    }
}
