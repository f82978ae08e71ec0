package com.zaltatro.ktv.android.song.entity;

/**
 * What a KTV "jump url" chat message shows (a cover, a title and a singer) and the page that a
 * click on it opens; KtvJumpUrlMsg fills it from the message body.
 */
public class KtvJumpUrlInfo {
    private String imageUrl;
    private String title;
    private String singerName;
    private String jumpUrl;

    public KtvJumpUrlInfo(String imageUrl, String title, String singerName, String jumpUrl) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.singerName = singerName;
        this.jumpUrl = jumpUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
