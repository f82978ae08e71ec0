package com.zaltatro.android.app.player.helper;

import android.app.KeyguardManager;
import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Whether the device's lock screen is up, read from the keyguard.
 */
public class LockScreenHelper {

    private LockScreenHelper() {
    }

    public static boolean isShowing() {
        Context context = KGCommonApplication.getContext();
        if (context == null) {
            return false;
        }
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }
}
