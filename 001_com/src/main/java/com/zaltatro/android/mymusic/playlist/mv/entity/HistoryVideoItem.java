package com.zaltatro.android.mymusic.playlist.mv.entity;

import com.zaltatro.android.common.entity.MV;

/**
 * A recently played video (a row of the mv_recent table) with the details kept for it in the MV
 * table. A video whose details are not kept is unavailable: it has only its hash.
 */
public class HistoryVideoItem extends HistoryItem {

    /** The view type of a video row. */
    public static final int TYPE_VIDEO = 297;

    private final MV song;
    private final boolean unavailable;
    private boolean liked;
    private boolean menuShown;
    private boolean downloaded;

    public HistoryVideoItem(MV song, boolean unavailable, boolean downloaded) {
        this.song = song;
        this.unavailable = unavailable;
        this.downloaded = downloaded;
    }

    @Override
    public int getType() {
        return TYPE_VIDEO;
    }

    @Override
    public long getId() {
        return song.getId();
    }

    public MV getSong() {
        return song;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setMenuShown(boolean menuShown) {
        this.menuShown = menuShown;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /** 1 for a short video, 2 for an MV (the MV table's video type). */
    public int getMediaType() {
        return song.getVideoType();
    }

    public String getThumbnailUrl() {
        return song.getImgUrl();
    }

    public String getCoverHash() {
        return song.getHash();
    }

    public String getTitle() {
        return song.getFileName();
    }

    public String getSubtitle() {
        return song.getMvInfo();
    }

    public String getArtist() {
        return song.getSinger();
    }
}
