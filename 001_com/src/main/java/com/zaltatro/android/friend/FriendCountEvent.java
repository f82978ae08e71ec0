package com.zaltatro.android.friend;

/**
 * Posted on EventBus when the friend list was loaded: the number of friends and of new ones (-1 unknown).
 */
public class FriendCountEvent {

    public final int count;

    public final int newCount;

    public FriendCountEvent(int count, int newCount) {
        this.count = count;
        this.newCount = newCount;
    }
}
