package com.zaltatro.common.player.kgplayer;

/**
 * A KGPlayer on the native player core. Its handle names the core's player instance, so that the
 * kuqun room's mixer (KuqunPlayerTracker) can follow it. This host has no native core, so the app
 * creates none and plays through KGPlayerWrapper.
 */
public abstract class KGAudioPlayer extends KGPlayer {

    /** The native core's handle of this player. */
    public abstract long getPlayerHandle();

    @Override
    public boolean isKugouPlayer() {
        return true;
    }
}
