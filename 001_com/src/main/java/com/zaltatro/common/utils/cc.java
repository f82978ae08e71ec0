package com.zaltatro.common.utils;

import android.content.Context;

/**
 * The vendors' switches for the player's hardware output on their music players
 * (OemDeviceCapabilities.isCustomizationEnabled): u for Shanling, v for FiiO. The switch is the
 * app's install channel: a build made for the vendor carries its channel, whose name
 * CommonUtils.mapChannelName gives ("shanling", "fiio").
 */
public final class cc {

    private cc() {
    }

    /** Whether this is the build customised for Shanling's players. */
    public static boolean u(Context context) {
        return "shanling".equals(DisplayUtils.getBusiness(context));
    }

    /** Whether this is the build customised for FiiO's players. */
    public static boolean v(Context context) {
        return "fiio".equals(DisplayUtils.getBusiness(context));
    }
}
