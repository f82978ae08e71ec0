package com.zaltatro.android.netmusic.album.hbshare.entity;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;

/**
 * Whether the singer page offers its red packet entry: the server switch
 * listen.switchparam.red_packet_singer_entry, on when 1.
 */
public class HbShareConfig {
    public static boolean isEnabled() {
        return ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_RED_PACKET_SINGER_ENTRY) == 1;
    }
}
