package com.zaltatro.common.utils;

import android.content.Context;
import android.os.PowerManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Timers that keep the CPU awake for a while: a player's pause timer is scheduled for a minute
 * when the user pauses, so that a resume soon after is served at once, and is cancelled when play
 * goes on (BasePlayerManager). Each timer holds a partial wake lock that ends by itself when its
 * time is up.
 */
public class TimerHelper {

    private static final TimerHelper instance = new TimerHelper();

    public static TimerHelper getInstance() {
        return instance;
    }

    public Timer createTimer() {
        return new Timer();
    }

    public static class Timer {

        private PowerManager.WakeLock wakeLock;
        private boolean released;

        /** Keeps the CPU awake for delayMs from now, in place of what was scheduled before. */
        public synchronized void schedule(long delayMs) {
            if (released) {
                return;
            }
            try {
                if (wakeLock == null) {
                    PowerManager pm = (PowerManager) KGCommonApplication.getContext()
                            .getSystemService(Context.POWER_SERVICE);
                    if (pm == null) {
                        return;
                    }
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "viper:pause_timer");
                    wakeLock.setReferenceCounted(false);
                }
                wakeLock.acquire(delayMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public synchronized void cancel() {
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Cancels the timer for good; later schedules do nothing. */
        public synchronized void release() {
            cancel();
            released = true;
        }
    }
}
