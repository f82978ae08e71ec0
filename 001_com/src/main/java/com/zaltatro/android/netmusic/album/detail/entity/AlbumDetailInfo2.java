/*
 * A data holder for one album's detail page. It stores the album's identity, singer, intro, cover,
 * authors, type, privilege bits, track count, publish info, language, quality, price and display
 * tags. The presenter fills it in one pass from the server's album record. It may later attach a
 * price once a separate buy-info request succeeds, so getPrice can return null until then. Setters
 * store what they are given: lists are kept by reference and nulls are accepted.
 */
package com.zaltatro.android.netmusic.album.detail.entity;

import com.zaltatro.android.mymusic.model.AuthorInfo;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.hw.biz.repo.entity.AlbumDisplayTag;

import java.util.List;

/**
 * 新hifi专辑
 */
public class AlbumDetailInfo2
{
    private int albumId;
    private String albumName;
    /**
     * Filled with the first author's id when the record has authors, otherwise with the record's
     * own singer id, or 0 when there is no record.
     */
    private int singerId;
    /**
     * Either all author names joined with "、" or, when there are no authors, a fallback name from
     * the record; it can be null.
     */
    private String singerName;
    private String intro;
    private String publishDate;
    private String cover;
    private List<AuthorInfo> authors;
    private String type;
    /**
     * Bit flags: when bit 2 or bit 8 is set (and fees are enabled), the presenter starts the price
     * lookup.
     */
    private int privilege;
    public int audioTotal;
    private int publishStatus;
    private String publishCompany;
    private String language;
    private int quality;
    /**
     * Stays null unless the buy-info response has status 1 and a non-null first fee song.
     */
    private FeeSong price;
    private List<AlbumDisplayTag> tags;
    private String shortIntro;

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<AuthorInfo> getAuthors() {
        return authors;
    }

    public void setAuthors(List<AuthorInfo> authors) {
        this.authors = authors;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getAudioTotal() {
        return audioTotal;
    }

    public void setAudioTotal(int audioTotal) {
        this.audioTotal = audioTotal;
    }

    public int getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(int publishStatus) {
        this.publishStatus = publishStatus;
    }

    public void setPublishCompany(String publishCompany) {
        this.publishCompany = publishCompany;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public FeeSong getPrice() {
        return price;
    }

    public void setPrice(FeeSong price) {
        this.price = price;
    }

    public List<AlbumDisplayTag> getTags() {
        return tags;
    }

    public void setTags(List<AlbumDisplayTag> tags) {
        this.tags = tags;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
