package com.zaltatro.android.musiccircle.event;

/** A user was taken off the list of users whose music zone is hidden. */
public class UserRemovedEvent {
    public final long userId;

    public UserRemovedEvent(long userId) {
        this.userId = userId;
    }
}
