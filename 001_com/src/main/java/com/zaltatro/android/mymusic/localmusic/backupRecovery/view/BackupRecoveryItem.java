/*
 * Declares an empty marker interface that requires no methods of implementers.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

public interface BackupRecoveryItem {
}
