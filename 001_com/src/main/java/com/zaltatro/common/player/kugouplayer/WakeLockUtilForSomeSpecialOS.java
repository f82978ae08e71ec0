package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while USB output is reserved for playback in the background, since some
 * systems suspend a background app's audio thread otherwise. One partial wake lock, held until
 * release.
 */
public class WakeLockUtilForSomeSpecialOS {

    private static final WakeLockUtilForSomeSpecialOS INSTANCE = new WakeLockUtilForSomeSpecialOS();

    private PowerManager.WakeLock wakeLock;

    public static WakeLockUtilForSomeSpecialOS getInstance() {
        return INSTANCE;
    }

    public synchronized void stayAwake(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "viper:usb_output");
            wakeLock.setReferenceCounted(false);
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
