/*
 * Describes one zone in a zone listing: a singer id, name, image and intro, the zone's albums and
 * singers, and an album tag id. As an AlbumZone it returns the singer id as the zone id, so the
 * zone id and the singer id are always the same field.
 */
package com.zaltatro.hw.biz.album;

import com.zaltatro.hw.biz.model.AlbumZone;
import com.zaltatro.hw.biz.repo.entity.HiFiSinger;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;

import java.util.List;

public class HifiSingerInfo implements AlbumZone {

    private int singerId;

    private String singerName;

    private String singerImage;

    private String singerIntro;

    /**
     * This field is package-private, like singers, so classes in this package can read or replace
     * it directly without going through the accessors.
     */
    List<HifiAlbum> albums;

    /**
     * The album tag a zone's albums come from, which the collection page reads to page through the
     * tag's albums; 0 shows the zone's own albums.
     */
    private int albumTagId;

    List<HiFiSinger> singers;



    public int getSingerId() {
        return singerId;
    }

    /**
     * This also changes the value getZoneId returns, because both methods use this one field.
     */
    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    /** A zone's id, which the zone parser keeps as the singer id. */
    @Override
    public int getZoneId() {
        return singerId;
    }

    @Override
    public void setAlbumTagId(int albumTagId) {
        this.albumTagId = albumTagId;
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

    public int getAlbumTagId() {
        return albumTagId;
    }

    public void setAlbumCount(int albumCount) {
        this.albumTagId = albumCount;
    }

    public List<HiFiSinger> getSingers() {
        return singers;
    }

    public void setSingers(List<HiFiSinger> singers) {
        this.singers = singers;
    }
}
