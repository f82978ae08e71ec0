package com.zaltatro.android.netmusic.album.comment.event;

/**
 * An album's comment count, for the album page's comment button: albumId is the album id as text
 * (the page compares it with its own list id), count the album's comment count.
 */
public class AlbumCommentCountEvent {
    private final String albumId;
    private final long count;

    public AlbumCommentCountEvent(String albumId, long count) {
        this.albumId = albumId;
        this.count = count;
    }

    public String getAlbumId() {
        return albumId;
    }

    public long getCount() {
        return count;
    }
}
