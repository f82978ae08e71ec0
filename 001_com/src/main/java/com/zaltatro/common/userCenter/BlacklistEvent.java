package com.zaltatro.common.userCenter;

/**
 * Posted on EventBus when a user was put on the blacklist; type is the relation that ended
 * (1 following, 2 followed by, 3 mutual, -1 unknown).
 */
public class BlacklistEvent {

    private final long userId;
    private final int type;

    public BlacklistEvent(long userId, int type) {
        this.userId = userId;
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }
}
