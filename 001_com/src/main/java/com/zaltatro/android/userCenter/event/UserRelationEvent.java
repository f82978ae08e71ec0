package com.zaltatro.android.userCenter.event;

/**
 * Posted on EventBus when the relation between two users changed: from fromUserId to toUserId, and whether it is a follow.
 */
public class UserRelationEvent {

    public final long toUserId;

    public final long fromUserId;

    public final boolean followed;

    public UserRelationEvent(long toUserId, long fromUserId, boolean followed) {
        this.toUserId = toUserId;
        this.fromUserId = fromUserId;
        this.followed = followed;
    }
}
