package com.zaltatro.framework.mymusic.cloudtool;

/**
 * What a cloud favourite trace reports about the favourite: its kind ("单曲", "歌单" or "专辑"),
 * the target and page of the trace, and the playlist or album it was.
 */
public class CloudFavTraceModel {

    private final String type;
    private final String target;
    private final String page;
    private final String playlistId;
    private final String albumId;

    public CloudFavTraceModel(String type, String target, String page, String playlistId, String albumId) {
        this.type = type;
        this.target = target;
        this.page = page;
        this.playlistId = playlistId;
        this.albumId = albumId;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public String getPage() {
        return page;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getAlbumId() {
        return albumId;
    }
}
