package com.zaltatro.framework.avatar.protocol;

import com.zaltatro.framework.avatar.download.AvatarDownloadManager;

/**
 * The player's avatar loads around a song switch: the downloads queued for the song being left
 * are dropped, so that the next song's avatar task starts at once.
 */
public class AvatarLoadManager {

    private static final AvatarLoadManager instance = new AvatarLoadManager();

    public static AvatarLoadManager getInstance() {
        return instance;
    }

    /** direction is "previous" or "next". */
    public void onSongSwitch(String direction) {
        AvatarDownloadManager.getInstance().cancelAll();
    }
}
