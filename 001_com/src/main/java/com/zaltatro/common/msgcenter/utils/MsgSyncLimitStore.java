package com.zaltatro.common.msgcenter.utils;

import com.zaltatro.common.preferences.BasePreferences;

/**
 * When each user's conversations were last checked with the server (MsgManager's daily check),
 * in seconds. Kept in the "msg_sync_limit" preference file, so the one-day spacing holds across
 * restarts. A user never checked reads 0.
 */
public class MsgSyncLimitStore extends BasePreferences {

    private static volatile MsgSyncLimitStore instance;

    private MsgSyncLimitStore() {
        super("msg_sync_limit");
    }

    public static MsgSyncLimitStore getInstance() {
        if (instance == null) {
            synchronized (MsgSyncLimitStore.class) {
                if (instance == null) {
                    instance = new MsgSyncLimitStore();
                }
            }
        }
        return instance;
    }

    public long getSyncLimit(long uid) {
        return getLong("sync_limit_" + uid, 0L);
    }

    public void setSyncLimit(long uid, long seconds) {
        putLong("sync_limit_" + uid, seconds);
    }
}
