package com.zaltatro.ktv.android.song.entity;

/**
 * A KTV opus shared into a chat: its cover path (resolved with UrlUtils.resolveImageUrl), title and
 * singer for the row, and the opus id that a click plays; KtvOpusShareMsg fills it from the
 * message body.
 */
public class KtvOpusInfo {
    private long opusId;
    private String imagePath;
    private String title;
    private String singerName;

    public KtvOpusInfo(long opusId, String imagePath, String title, String singerName) {
        this.opusId = opusId;
        this.imagePath = imagePath;
        this.title = title;
        this.singerName = singerName;
    }

    public long getOpusId() {
        return opusId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getSingerName() {
        return singerName;
    }
}
