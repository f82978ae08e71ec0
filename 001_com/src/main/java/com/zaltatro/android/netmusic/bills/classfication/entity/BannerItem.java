package com.zaltatro.android.netmusic.bills.classfication.entity;

/**
 * One banner of the classification page. Type 1 opens a playlist, 2 an album, 3 a ranking, 4 an
 * inner page, 5 a radio channel and 6 an MV; each type fills its own fields.
 */
public class BannerItem {
    private int id;
    private int type;
    private String title;
    private String imgUrl;
    private String singerName;
    private int specialId;
    private String globalCollectionId;
    private String specialName;
    private long suid;
    private int slid;
    private String publishTime;
    private String extraImgUrl;
    private int albumId;
    private String albumName;
    private int singerId;
    private String intro;
    private int rankId;
    private String rankName;
    private int rankType;
    private String bannerUrl;
    private String innerUrl;
    private int fmId;
    private int fmType;
    private String mvHash;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public void setSuid(long suid) {
        this.suid = suid;
    }

    public void setSlid(int slid) {
        this.slid = slid;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setExtraImgUrl(String extraImgUrl) {
        this.extraImgUrl = extraImgUrl;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public void setFmId(int fmId) {
        this.fmId = fmId;
    }

    public void setFmType(int fmType) {
        this.fmType = fmType;
    }

    public void setMvHash(String mvHash) {
        this.mvHash = mvHash;
    }
}
