package com.zaltatro.common.player.manager;

import com.zaltatro.framework.service.extra.ExtraPlaybackUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * What a volume fade checks before each step: a running recording mutes the fade, and other
 * playback (the service's second player) stops it.
 */
public class PlaybackStatus {

    /** False while a recording runs: the music player must stay silent then. */
    public static boolean isPlaybackActive() {
        return !PlaybackServiceUtil.isRecording();
    }

    /** True while the second player plays or buffers, so the music fade gives way. */
    public static boolean isPlaybackReady() {
        return ExtraPlaybackUtil.isActive();
    }
}
