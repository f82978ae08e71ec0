package com.zaltatro.android.userCenter;

/**
 * Posted on EventBus when a singer was followed from the discovery list.
 */
public class FollowChangeEvent {

    public final boolean followed;

    public FollowChangeEvent(boolean followed) {
        this.followed = followed;
    }
}
