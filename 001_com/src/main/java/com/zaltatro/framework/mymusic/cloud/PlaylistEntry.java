package com.zaltatro.framework.mymusic.cloud;

/**
 * One playlist of a sync reply (PlaylistSyncResult): its list id, sort position, name and type.
 */
public class PlaylistEntry {
    private final int listId;
    private final int sort;
    private final String name;
    private final int type;

    public PlaylistEntry(int listId, int sort, String name, int type) {
        this.listId = listId;
        this.sort = sort;
        this.name = name;
        this.type = type;
    }
}
