package com.zaltatro.common.utils;

import android.content.Context;

/**
 * The vendors' own switches for the player's hardware output on their music players
 * (OemDeviceCapabilities.isCustomizationEnabled): u for Shanling, v for FiiO. They belong to
 * those players' firmware; this host is neither, so both are off.
 */
public final class cc {

    private cc() {
    }

    /** Shanling's hardware-output customisation switch. */
    public static boolean u(Context context) {
        return false;
    }

    /** FiiO's hardware-output customisation switch. */
    public static boolean v(Context context) {
        return false;
    }
}
