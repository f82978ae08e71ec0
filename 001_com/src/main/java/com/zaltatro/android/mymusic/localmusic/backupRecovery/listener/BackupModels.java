package com.zaltatro.android.mymusic.localmusic.backupRecovery.listener;

/**
 * Holders the backup and recovery screen hands to its logic.
 */
public class BackupModels {

    /**
     * A checked song of the backup list: its file hash and local path.
     */
    public static class BackupItem {
        public String hash;
        public String path;
    }
}
