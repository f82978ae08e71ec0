package com.zaltatro.common.userCenter;

/**
 * Posted on EventBus after a follow (action 2) or unfollow (action 1) from a guest page, with the
 * new relation to that user: 0 none, 1 following, 2 followed by, 3 mutual.
 */
public class FollowStateEvent {

    private final long userId;
    private final int action;
    private final int relation;

    public FollowStateEvent(long userId, int action, int relation) {
        this.userId = userId;
        this.action = action;
        this.relation = relation;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return relation;
    }

    public int getFollowStatus() {
        return relation;
    }

    public int getState() {
        return relation;
    }
}
