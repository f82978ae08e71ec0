package com.zaltatro.framework.service;

/**
 * A hook that can take over the player's prepared step: while it intercepts, KGPlayerManager
 * leaves a prepared local song to it. The player manager holds none unless one is set.
 */
public interface PlaybackHook {
    boolean isIntercepting();
}
