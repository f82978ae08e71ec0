package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.common.environment.UserVipHelper;

/**
 * Remembers whether the last cloud playlist sync failed (CloudLoadCallback.onFinished reports
 * each result), so that it can be run again once the network is back.
 */
public class CloudPlaylistSync {

    private static final CloudPlaylistSync instance = new CloudPlaylistSync();

    private volatile boolean pending;

    public static CloudPlaylistSync getInstance() {
        return instance;
    }

    /** A failed sync stays pending until a retry; a successful one clears it. */
    void onSyncFinished(boolean success) {
        pending = !success;
    }

    /** Runs the failed sync again for the logged-in user, unless a sync is running already. */
    public void retryPending() {
        if (!pending || CloudLoadCallback.isLoading() || UserVipHelper.getLoginUserId() <= 0) {
            return;
        }
        pending = false;
        CloudLoadCallback.load(null);
    }
}
