package com.zaltatro.android.mymusic.localmusic.model;

import android.text.TextUtils;

/**
 * The song of an expanded local music row, kept as the tag of its name, singer and cover views:
 * their clicks open the singer page or a search from it.
 */
public class LocalMusicItem {
    private String hash;
    private String artist;
    private String displayName;
    private String album;
    private int duration;
    private long authorId;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    /** What a search for this song looks for: its display name, else its artist. */
    public String getSearchKey() {
        return TextUtils.isEmpty(displayName) ? artist : displayName;
    }
}
