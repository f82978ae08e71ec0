package com.zaltatro.framework.avatar.core;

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

    /** Drops the queued avatar downloads, so the next request for each avatar fetches it anew. */
    public void refresh() {
        AvatarDownloadManager.getInstance().cancelAll();
    }
}
