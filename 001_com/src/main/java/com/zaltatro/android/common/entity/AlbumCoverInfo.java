package com.zaltatro.android.common.entity;

/**
 * A playlist cover candidate: the playlist it is for, the album whose picture would become the
 * cover, and the cover url once it is known. Entries made by {@link #forPlaylist(int)} carry only
 * the playlist id and an empty url, which clears the cover when written.
 */
public class AlbumCoverInfo {

    private int playlistId;
    private KGPlaylistMusic playlistMusic;
    private String displayName;
    private long albumId;
    private long addTime;
    private String coverUrl = "";

    public AlbumCoverInfo() {
    }

    /** An entry for a playlist with no usable album: the id only, no cover url. */
    public static AlbumCoverInfo forPlaylist(int playlistId) {
        AlbumCoverInfo info = new AlbumCoverInfo();
        info.playlistId = playlistId;
        return info;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /** Also takes the playlist id from the song's playlist row. */
    public void setPlaylistMusic(KGPlaylistMusic playlistMusic) {
        this.playlistMusic = playlistMusic;
        if (playlistMusic != null) {
            this.playlistId = playlistMusic.getPlaylistId();
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
