package com.zaltatro.common.userCenter;

/**
 * Posted on EventBus when the user followed (action 1) or unfollowed (action 2) another user;
 * relation is the resulting relation (1 following, 3 mutual).
 */
public class FollowChangedEvent2 {

    private final long userId;
    private final int action;
    private final int relation;

    public FollowChangedEvent2(long userId, int action, int relation) {
        this.userId = userId;
        this.action = action;
        this.relation = relation;
    }

    public long getUserId() {
        return userId;
    }

    /** 1 followed, 2 unfollowed. */
    public int getAction() {
        return action;
    }

    public int getType() {
        return action;
    }

    public int getChangeType() {
        return action;
    }

    public int getFollowState() {
        return action;
    }

    public int getStatus() {
        return action;
    }
}
