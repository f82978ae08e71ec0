package com.zaltatro.hw.biz.repo.entity;

import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.List;

/**
 * A singer of the Hi-Fi library with an introduction and the albums shown for them.
 */
public class HiFiSinger {
    private int singerId;
    private String singerName;
    private String imageUrl;
    private String intro;
    private List<SingerAlbum> albums;

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<SingerAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(List<SingerAlbum> albums) {
        this.albums = albums;
    }
}
