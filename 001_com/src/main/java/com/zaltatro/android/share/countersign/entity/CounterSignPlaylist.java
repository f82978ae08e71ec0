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
    /** For a playlist of the user's own: its global collection id and its name. */
    private final String collectionId;
    private final String listName;

    public CounterSignPlaylist(long listId, int listType, String userName, long userId) {
        this.listId = listId;
        this.listType = listType;
        this.userName = userName;
        this.userId = userId;
        this.collectionId = null;
        this.listName = null;
    }

    /** A playlist of the user's own (type 0, self-built): its list id, owner, global collection id and name. */
    public CounterSignPlaylist(long listId, long userId, String collectionId, String listName) {
        this.listId = listId;
        this.listType = 0;
        this.userName = null;
        this.userId = userId;
        this.collectionId = collectionId;
        this.listName = listName;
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
