package com.zaltatro.android.common.entity;

/**
 * One row of the recentplay table, as RecentPlayDao reads it: _id, fileid, songid, lastplaytime
 * (epoch millis), playedduration (millis) and fee_album_id. Fields stay at 0 / null until set.
 */
public class PlaylistEntry {

    private long id;
    private long fileId;
    private long songId;
    private long lastPlayTime;
    private long playedDuration;
    private String feeAlbumId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public void setPlayedDuration(long playedDuration) {
        this.playedDuration = playedDuration;
    }

    /** The recent-play table keeps no source type: 0 (none); the history page then sets its own (1005). */
    public int getSourceType() {
        return 0;
    }

    public void setFeeAlbumId(String feeAlbumId) {
        this.feeAlbumId = feeAlbumId;
    }
}
