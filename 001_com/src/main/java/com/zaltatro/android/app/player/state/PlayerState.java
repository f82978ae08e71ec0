package com.zaltatro.android.app.player.state;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * What the player menu is built on: the queue size and the playing song's hash, read from the
 * service when the menu is about to show.
 */
public class PlayerState {

    private static volatile int queueSize;
    private static volatile String currentHash;

    private PlayerState() {
    }

    public static void refresh() {
        queueSize = PlaybackServiceUtil.getQueueSize();
        currentHash = PlaybackServiceUtil.getCurrentHash();
    }
}
