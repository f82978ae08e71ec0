package com.zaltatro.android.app.volume;

/**
 * Whether the player menu's volume bar may be synced to the player as a percentage: the menu
 * clears the flag when its bar moved the system volume or the volume sits at its maximum, and
 * sets it otherwise; the player page's volume keys sync only while it is set.
 */
public class VolumeSyncUtil {

    private static volatile boolean volumeSyncFlag;

    public static void setVolumeSyncFlag(boolean flag) {
        volumeSyncFlag = flag;
    }

    public static boolean isVolumeSyncEnabled() {
        return volumeSyncFlag;
    }
}
