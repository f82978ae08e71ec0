package com.zaltatro.android.mymusic.localmusic;

import com.zaltatro.android.mymusic.LocalMusicManager;

/**
 * The local song list's side of the storage permission: once it is granted the songs on the
 * device can be read, so the list is loaded again.
 */
public class LocalMusicStorageHelper {

    public static void onPermissionGranted() {
        LocalMusicManager.refreshLocalAudiosNow();
    }
}
