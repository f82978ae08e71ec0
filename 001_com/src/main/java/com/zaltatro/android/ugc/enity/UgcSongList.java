package com.zaltatro.android.ugc.enity;

/**
 * An uploaded song list: its id, its global collection id and its list type.
 */
public class UgcSongList extends UgcCollectionsEnity {

    private long songListId;
    private String globalCollectionId;
    private int type;

    /** The upload task key of this list: its song list id. */
    public String getKey() {
        return String.valueOf(songListId);
    }

    public long getSongListId() {
        return songListId;
    }

    public void setSongListId(long songListId) {
        this.songListId = songListId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    /** The list type the answer gives (songlist_type). */
    @Override
    public int getTypeCode() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
