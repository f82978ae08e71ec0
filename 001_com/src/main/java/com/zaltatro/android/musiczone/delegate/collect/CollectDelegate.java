package com.zaltatro.android.musiczone.delegate.collect;

import com.zaltatro.android.common.entity.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * What a playlist page knows of the playlist it collects: the playlists the info request gave
 * (playlists), and the items a collect is keyed by (dataList). type 0 is a music-library playlist,
 * collected by its list id in dataList; any other type is a user's playlist, collected by its
 * creator's user id and list id. position is where the page stood in the list.
 */
public class CollectDelegate {

    /** One collectable item: the list id a music-library collect is keyed by. */
    public static class Item {
        private final int listId;

        public Item(int listId) {
            this.listId = listId;
        }

        public int getListId() {
            return listId;
        }
    }

    public int type;
    public int position;
    public List<Playlist> playlists = new ArrayList<Playlist>();
    public List<Item> dataList = new ArrayList<Item>();
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
