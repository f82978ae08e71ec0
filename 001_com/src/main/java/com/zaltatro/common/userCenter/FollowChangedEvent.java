package com.zaltatro.common.userCenter;

/**
 * Posted on EventBus when the relation to a user changed; relation is the new one (0 none,
 * 1 following, 2 followed by, 3 mutual).
 */
public class FollowChangedEvent {

    private final int source;
    private final long userId;
    private final int relation;

    public FollowChangedEvent(int source, long userId, int relation) {
        this.source = source;
        this.userId = userId;
        this.relation = relation;
    }
}
