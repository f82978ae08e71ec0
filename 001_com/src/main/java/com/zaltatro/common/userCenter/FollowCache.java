package com.zaltatro.common.userCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, for this run of the app, what the last follow or unfollow answered for a pair of
 * (signed-in user, followed id). The user protocols store user ids and the singer fetchers store
 * singer ids in the same map, so a user and a singer with the same number share an entry; nothing
 * reads the map yet. Nothing is stored on disk: after a restart every pair is unknown again.
 */
public final class FollowCache {

    private static final Map<String, Boolean> STATES = new HashMap<>();

    private FollowCache() {
    }

    private static String key(long ownerId, long targetId) {
        return ownerId + "_" + targetId;
    }

    /** Records the follow state of targetId for ownerId. */
    public static void setFollowState(long ownerId, long targetId, boolean following) {
        if (ownerId <= 0 || targetId <= 0) {
            return;
        }
        synchronized (STATES) {
            STATES.put(key(ownerId, targetId), following);
        }
    }

    /** Same as setFollowState; called after a follow request succeeded. */
    public static void updateFollowState(long ownerId, long targetId, boolean following) {
        setFollowState(ownerId, targetId, following);
    }

    /** Forgets everything, e.g. after sign-out. */
    public static void clear() {
        synchronized (STATES) {
            STATES.clear();
        }
    }
}
