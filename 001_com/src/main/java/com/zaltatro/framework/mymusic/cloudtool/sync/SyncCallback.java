package com.zaltatro.framework.mymusic.cloudtool.sync;

/**
 * Told when a favourites list starts syncing with the cloud and when it is done.
 */
public interface SyncCallback {

    void onSyncStart();

    void onSyncFinish(boolean success);
}
