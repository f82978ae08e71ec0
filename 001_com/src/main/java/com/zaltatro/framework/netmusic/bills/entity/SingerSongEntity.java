package com.zaltatro.framework.netmusic.bills.entity;

/**
 * A singer of the similar-singers list, as the server's author entry gives it.
 */
public class SingerSongEntity {

    private long authorId;
    private String authorName;
    private String birthday;
    private String intro;
    private String resHash;
    private String avatar;
    private String sizableAvatar;
    private String pinyinInitial;
    private int soaring;
    private int soaringOffset;
    private int heat;
    private int heatOffset;
    private int source;
    private int type;
    private int isPublish;
    private int areaId;
    private int area;

    public long getSingerId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public String getSingerName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /** The singer's picture (the avatar field). */
    public String getImageUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSizableAvatar(String sizableAvatar) {
        this.sizableAvatar = sizableAvatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setResHash(String resHash) {
        this.resHash = resHash;
    }

    public void setPinyinInitial(String pinyinInitial) {
        this.pinyinInitial = pinyinInitial;
    }

    public void setSoaring(int soaring) {
        this.soaring = soaring;
    }

    public void setSoaringOffset(int soaringOffset) {
        this.soaringOffset = soaringOffset;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public void setHeatOffset(int heatOffset) {
        this.heatOffset = heatOffset;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    /** The area the singer is listed under: the parsed area id, 0 (all areas) when none came. */
    public void updateArea() {
        this.area = areaId > 0 ? areaId : 0;
    }
}
