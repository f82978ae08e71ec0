package com.zaltatro.android.app.flags;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;

/**
 * App-wide feature flags. MusicViewDelegate runs its onReady step only while the flag is on; the
 * flag is off unless the config sends 1.
 */
public class AppFlags {

    private static final ConfigKey MUSIC_VIEW_READY_SWITCH = new ConfigKey("listen.switchparam.music_view_ready");

    public static boolean isEnabled() {
        return ConfigManager2.getInstance().getInt(MUSIC_VIEW_READY_SWITCH, 0) == 1;
    }
}
