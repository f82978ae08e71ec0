package com.zaltatro.android.mymusic.localmusic.backupRecovery.event;

/**
 * Posted when a backup finished, so that the backup lists reload.
 */
public class ListRefreshEvent {
}
