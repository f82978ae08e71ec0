package com.zaltatro.hw.biz.album;

import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.List;

/**
 * Holds one singer's profile with that singer's albums and related singers. Nothing is validated,
 * so the lists stay null until set.
 */
public class HifiSingerInfo {

    private int singerId;

    private String singerName;

    private String singerImage;

    private String singerIntro;

    List<HifiAlbum> albums;

    /**
     * Set on its own and not derived from the albums list, so the two can disagree.
     */
    private int albumCount;

    List<HiFiSinger> singers;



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

    public String getSingerImage() {
        return singerImage;
    }

    public void setSingerImage(String singerImage) {
        this.singerImage = singerImage;
    }

    public String getSingerIntro() {
        return singerIntro;
    }

    public void setSingerIntro(String singerIntro) {
        this.singerIntro = singerIntro;
    }

    public List<HifiAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(List<HifiAlbum> albums) {
        this.albums = albums;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public List<HiFiSinger> getSingers() {
        return singers;
    }

    public void setSingers(List<HiFiSinger> singers) {
        this.singers = singers;
    }
}
