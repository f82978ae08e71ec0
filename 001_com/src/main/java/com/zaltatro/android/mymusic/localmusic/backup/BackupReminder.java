package com.zaltatro.android.mymusic.localmusic.backup;

import com.zaltatro.android.musiccloud.MusicCloudBackupManager;
import com.zaltatro.common.environment.UserVipHelper;

/**
 * Checks, once the local song count is known, that the local music is backed up to the music
 * cloud: for a signed-in user it asks MusicCloudBackupManager for the local backup, which itself
 * checks the network, the cloud mode and the user's setting before it uploads anything.
 */
public class BackupReminder {

    public static void check() {
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        MusicCloudBackupManager.getInstance().syncLocalMusic();
    }
}
