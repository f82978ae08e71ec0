package com.zaltatro.framework.netmusic.search.channel;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.framework.database.SearchH5Dao;

/**
 * One banner of the search page (BannerFetcher). type picks which extra fields are filled:
 * 2 a special (playlist), 3 a tag, 4 a singer (subType 1), 5 an album (subType 2), 6 a radio
 * channel, 7 an H5 page.
 */
public class BannerItem {

    private int type;
    private String imgUrl;
    private String intro;
    private String title;
    private String extra;
    private int specialId;
    private String specialName;
    private String singerName;
    private long suid;
    private int slid;
    private int collectCount;
    private String specialIntro;
    private int specialSongCount;
    private String specialImgUrl;
    private int id;
    private String name;
    private int songTagId;
    private int albumTagId;
    private String bannerUrl;
    private int hasChild;
    private int isNew;
    private String jumpUrl;
    private int singerId;
    private int songCount;
    private int albumCount;
    private int mvCount;
    private int priorType;
    private int subType;
    private int albumId;
    private String albumName;
    private Channel channel;
    private SearchH5Dao.SearchH5Entry h5Entry;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSpecialId() {
        return specialId;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setSuid(long suid) {
        this.suid = suid;
    }

    public void setSlid(int slid) {
        this.slid = slid;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public String getSpecialIntro() {
        return specialIntro;
    }

    public void setSpecialIntro(String specialIntro) {
        this.specialIntro = specialIntro;
    }

    public void setSpecialSongCount(int specialSongCount) {
        this.specialSongCount = specialSongCount;
    }

    public String getSpecialImgUrl() {
        return specialImgUrl;
    }

    public void setSpecialImgUrl(String specialImgUrl) {
        this.specialImgUrl = specialImgUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSongTagId(int songTagId) {
        this.songTagId = songTagId;
    }

    public int getAlbumTagId() {
        return albumTagId;
    }

    public void setAlbumTagId(int albumTagId) {
        this.albumTagId = albumTagId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setHasChild(int hasChild) {
        this.hasChild = hasChild;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setMvCount(int mvCount) {
        this.mvCount = mvCount;
    }

    public void setPriorType(int priorType) {
        this.priorType = priorType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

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

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setH5Entry(SearchH5Dao.SearchH5Entry h5Entry) {
        this.h5Entry = h5Entry;
    }
}
