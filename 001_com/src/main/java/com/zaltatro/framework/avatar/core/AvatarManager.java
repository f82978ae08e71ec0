package com.zaltatro.framework.avatar.core;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.framework.avatar.download.AvatarDownloadManager;

/**
 * Entry point the background service uses for the singer avatars.
 */
public class AvatarManager {

    private static volatile AvatarManager instance;

    public static AvatarManager getInstance() {
        if (instance == null) {
            synchronized (AvatarManager.class) {
                if (instance == null) {
                    instance = new AvatarManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the playback service to load the playing song's avatar again: the full-screen picture
     * when fullScreen is set, else the small one; then runs onSent, when given.
     */
    public void requestAvatar(boolean fullScreen, Runnable onSent) {
        BroadcastUtils.send(new Intent(fullScreen
                ? "com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"
                : "com.zaltatro.android.music.musicservicecommand.change_avatar"));
        if (onSent != null) {
            onSent.run();
        }
    }

    /** Drops the queued avatar downloads, so the next request for each avatar fetches it anew. */
    public void refresh() {
        AvatarDownloadManager.getInstance().cancelAll();
    }
}
