package com.zaltatro.android.userCenter.event;

/**
 * Posted on EventBus when a singer's page followed or unfollowed the singer's linked user. The
 * first page that receives it answers it with the new relation and marks it handled, so later
 * receivers only apply that relation.
 */
public class UserFollowEvent {

    private final long userId;
    private final long guestUserId;
    private boolean handled;
    private boolean followed;
    private int followStatus;

    public UserFollowEvent(long userId, long guestUserId, boolean handled) {
        this.userId = userId;
        this.guestUserId = guestUserId;
        this.handled = handled;
    }

    /** The singer the event is about. */
    public long getUserId() {
        return userId;
    }

    public boolean isHandled() {
        return handled;
    }

    public UserFollowEvent setHandled(boolean handled) {
        this.handled = handled;
        return this;
    }

    public boolean isFollowed() {
        return followed;
    }

    public UserFollowEvent setFollowed(boolean followed) {
        this.followed = followed;
        return this;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public UserFollowEvent setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
        return this;
    }

    @Override
    public String toString() {
        return "UserFollowEvent{userId=" + userId + ", guestUserId=" + guestUserId + ", handled=" + handled
                + ", followed=" + followed + ", followStatus=" + followStatus + "}";
    }
}
