package com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean;

/** A song of a playlist or dynamic entry, under the names FlowItemParser fills. */
public class SongExtra {
    private String name;
    private String artist;
    private int duration;
    private int bitrate;
    private String hash;
    private String album;
    private String cover;
    private String url;
    private String lyric;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The song's hash, which FlowItemParser files under artist. */
    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }
}
