package com.zaltatro.framework.cache;

/**
 * The player's buffering cache state: the media whose caching was asked for while the player
 * buffered (cache), dropped again when the buffer ran dry (release), and whether the download
 * speed was last reported unhealthy.
 */
public class CacheListener {

    private volatile long cachingId = -1;
    private volatile boolean unhealthySpeed;

    public void cache(long mediaId) {
        cachingId = mediaId;
    }

    public void release() {
        cachingId = -1;
    }

    public void reportSpeedHealth(boolean unhealthy) {
        unhealthySpeed = unhealthy;
    }
}
