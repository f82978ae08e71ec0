package com.zaltatro.framework.netmusic.bills.entity;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class SingerAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    private long albumId;
    private int singerId;
    private String intro;
    private int privilege;
    private String singerName;
    private String albumName;
    private String publishTime;
    private int buyCount;
    private String imgUrl;
    private int isFirst;
    private String imageUrl;
    private int quality;
    private int charge;
    private int buyerCount;
    private int highlightColor;
    private String publishDate;
    private String coverUrl;
    private int isPublish;
    private String highlightedAlbumName;
    private String highlightedSingerName;
    private String feeSignature;
    private int extra;
    private int feeType;
    private int status;
    private int albumStatus;
    public int songCount;
    public String tag;
    private String extraInfo;

    public String getAlbumName() {
        return albumName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getCharge() {
        return charge;
    }

    public String getTitle() {
        return albumName;
    }

    public int getSingerId() {
        return singerId;
    }

    public int getSongCount() {
        return songCount;
    }

    public int getQuality() {
        return quality;
    }

    public String getDescription() {
        return intro;
    }

    public String getIntro() {
        return intro;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getFeeSignature() {
        return feeSignature;
    }

    public int getTrackCount() {
        return songCount;
    }

    public int getPrivilege() {
        return privilege;
    }

    /** The publish time text. */
    public String getTime() {
        return publishTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getExtra() {
        return extra;
    }

    public int getFeeType() {
        return feeType;
    }

    public int getAlbumCharge() {
        return charge;
    }

    /** Non-zero for an album that must be paid for (its charge flag). */
    public int getPayType() {
        return charge;
    }

    /** The album's quality level. */
    public int getLevel() {
        return quality;
    }

    public int getStatus() {
        return status;
    }

    public String getDisplayName() {
        return albumName;
    }

    public int getAlbumQuality() {
        return quality;
    }

    public int getAlbumStatus() {
        return albumStatus;
    }

    public void setAlbumId(long value) {
        this.albumId = value;
    }

    public void setSingerId(int value) {
        this.singerId = value;
    }

    public void setIntro(String value) {
        this.intro = value;
    }

    public void setPrivilege(int value) {
        this.privilege = value;
    }

    public void setSingerName(String value) {
        this.singerName = value;
    }

    public void setAlbumName(String value) {
        this.albumName = value;
    }

    public void setPublishTime(String value) {
        this.publishTime = value;
    }

    public void setBuyCount(int value) {
        this.buyCount = value;
    }

    public void setImgUrl(String value) {
        this.imgUrl = value;
    }

    public void setIsFirst(int value) {
        this.isFirst = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setSongCount(int value) {
        this.songCount = value;
    }

    public void setQuality(int value) {
        this.quality = value;
    }

    public void setCharge(int value) {
        this.charge = value;
    }

    public void setBuyerCount(int value) {
        this.buyerCount = value;
    }

    public void setHighlightColor(int value) {
        this.highlightColor = value;
    }

    public void setPublishDate(String value) {
        this.publishDate = value;
    }

    public void setCoverUrl(String value) {
        this.coverUrl = value;
    }

    public void setIsPublish(int value) {
        this.isPublish = value;
    }

    public void setHighlightedAlbumName(String value) {
        this.highlightedAlbumName = value;
    }

    public void setHighlightedSingerName(String value) {
        this.highlightedSingerName = value;
    }

    public void setExtraInfo(String value) {
        this.extraInfo = value;
    }
}
