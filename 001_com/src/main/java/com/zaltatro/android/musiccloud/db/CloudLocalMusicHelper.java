package com.zaltatro.android.musiccloud.db;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;

/** Local songs and the music cloud: after songs are uploaded, the cloud list is synced to show them. */
public class CloudLocalMusicHelper {

    /** The songs are now in the cloud: the cloud data is synced again (MusicCloudManager.checkAndSyncCloud). */
    public static void updateUploaded(LocalMusic[] musics) {
        if (musics == null || musics.length == 0) {
            return;
        }
        MusicCloudManager.getInstance().checkAndSyncCloud();
    }
}
