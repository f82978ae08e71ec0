package com.zaltatro.android.userCenter.event;

/**
 * Posted on EventBus when the first page of a guest's playlist was loaded: the playlist's song
 * count, the playlist and the guest.
 */
public class GuestPlaylistEvent {

    private final int count;
    private final int listId;
    private final long userId;

    public GuestPlaylistEvent(int count, int listId, long userId) {
        this.count = count;
        this.listId = listId;
        this.userId = userId;
    }

    public int getCount() {
        return count;
    }

    public int getListId() {
        return listId;
    }

    public long getUserId() {
        return userId;
    }
}
