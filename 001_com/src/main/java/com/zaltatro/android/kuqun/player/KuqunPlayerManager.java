package com.zaltatro.android.kuqun.player;

/**
 * Hears the group (kuqun) player of one scene: the song it plays changed, or it failed with an
 * error code (3001 and 3002 mean the user lacks the permission). A subclass overrides what it
 * hears.
 */
public abstract class KuqunPlayerManager {

    public KuqunPlayerManager(int scene) {
    }

    public void onPlaySongNotify(int number) {
    }

    public void onError(int errCode) {
    }
}
