package com.zaltatro.android.share.countersign.entity;

/**
 * A user's cloud playlist handed to the countersign share: its list id and type, and the name and
 * id of the user it belongs to.
 */
public class CounterSignPlaylist {

    private final long listId;
    private final int listType;
    private final String userName;
    private final long userId;

    public CounterSignPlaylist(long listId, int listType, String userName, long userId) {
        this.listId = listId;
        this.listType = listType;
        this.userName = userName;
        this.userId = userId;
    }

    public long getListId() {
        return listId;
    }

    public int getListType() {
        return listType;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }
}
