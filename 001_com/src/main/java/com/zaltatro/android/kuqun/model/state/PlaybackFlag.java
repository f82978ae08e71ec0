/*
 * Process-wide flag that clears itself when read. Once set, isActive turns it off as soon as
 * KuqunPrefs no longer reports playing, or the playback service reports playing.
 */
package com.zaltatro.android.kuqun.model.state;

import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlaybackFlag {
    private static volatile boolean active;

    public static boolean isActive() {
        if (active) {
            if (!KuqunPrefs.getInstance().isPlaying()
                    || PlaybackServiceUtil.isPlaying()) {
                active = false;
            }
        }
        return active;
    }

    public static void setActive(boolean pActive) {
        active = pActive;
    }
}
