/*
 * Holds one album or playlist bottom card entry with read-only getters for its title, link and
 * image URL.
 */
package com.zaltatro.android.netmusic.discovery.advertise.model;

/**
 * 专辑、歌单页底部卡片信息实体类
 */
public class AlbumBottomAdInfo {

    /**
     * Printed by toString but exposed through no getter.
     */
    private String rowId;
    private String title;
    private String link;
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "AlbumBottomAdInfo{" +
                "title='" + title + '\'' +
                ", rowid=" + rowId +
                ", link='" + link + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
