package com.zaltatro.common.player.engine.core;

import com.zaltatro.framework.service.KGPlayerManager;

/**
 * Whether the playback service's player engine holds a prepared source, so that it can seek and
 * resume.
 */
public class PlayerEngineStatus {

    /** False while the service has made no player manager yet. */
    public static boolean isReady() {
        KGPlayerManager manager = KGPlayerManager.sInstance;
        return manager != null && manager.isPlayerReady();
    }
}
