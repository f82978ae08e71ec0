package com.zaltatro.framework.service.module;

/**
 * Holds the playback service's channel mode, which binder clients set through setChannelMode.
 */
public class ChannelManager {

    private static volatile int channelMode;

    public static void setChannelMode(int mode) {
        channelMode = mode;
    }
}
