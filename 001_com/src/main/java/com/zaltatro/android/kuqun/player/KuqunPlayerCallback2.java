package com.zaltatro.android.kuqun.player;

/**
 * A kuqun player client of one play type (the scene, 1 for a chat's voice message) that also
 * hears each path it has played: PlaybackServiceUtil registers it with the service as a player
 * and hands it as the callback of the paths it plays, and unregisters it once its path is done.
 */
public abstract class KuqunPlayerCallback2 extends KuqunPlayerManager implements KuqunPlayerListener {

    public KuqunPlayerCallback2(int playType) {
        super(playType);
    }
}
