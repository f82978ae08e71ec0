package com.zaltatro.android.netmusic.album.hbshare.entity;

import com.zaltatro.common.utils.DebugLog;

/**
 * Log tags and the logging switch of the red packet feature.
 */
public class RedPacketLogger {

    public static String makeTag(String name) {
        return "RedPacket-" + name;
    }

    public static boolean isEnabled() {
        return DebugLog.isDebug;
    }
}
