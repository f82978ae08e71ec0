package com.zaltatro.sdk.push.websocket.utils;

import android.content.Context;
import android.os.PowerManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The push connection's partial wake lock, shared by all its lockers: the CPU stays awake while
 * any locker holds it.
 */
public class WakeLockManager {

    private static volatile WakeLockManager instance;

    private final PowerManager.WakeLock wakeLock;

    private WakeLockManager() {
        PowerManager pm = (PowerManager) KGCommonApplication.getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "viper:push");
        wakeLock.setReferenceCounted(true);
    }

    public static WakeLockManager getInstance() {
        if (instance == null) {
            synchronized (WakeLockManager.class) {
                if (instance == null) {
                    instance = new WakeLockManager();
                }
            }
        }
        return instance;
    }

    public KGWakeLocker getLocker() {
        return new KGWakeLocker();
    }

    public boolean isHeld() {
        return wakeLock.isHeld();
    }

    /**
     * Takes the wake lock on lock and gives it back on unlock; each lock is paired with one unlock.
     */
    public class KGWakeLocker {

        public void lock() {
            wakeLock.acquire();
        }

        public void unlock() {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
