/*
 * Holds one followed singer's profile and follow data, and implements Parcelable so it can be
 * passed between Android components. writeToParcel writes the fields in a fixed order, and
 * CREATOR's readInfo reads them back in that same order through the setters. isFollowed derives
 * the follow state from followTime alone.
 */
package com.zaltatro.common.userCenter;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowedSingerInfo implements Parcelable {
    private long singerId;//歌手id
    private String singerName;//歌手名字
    private long followCount;
    private long songCount;
    private String avatarUrl;//头像链接
    private String homepageUrl;//歌手主页链接
    private String intro;//介绍
    private long updateTime;//歌手更新时间
    private long followTime;//当前关注时间
    private String nameSpell;
    private String nameInitials;
    private long userId;


    public long getSingerId() {
        return singerId;
    }

    public void setSingerId(long singerId) {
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

    public long getFollowCount() {
        return followCount;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public void setSongCount(long songCount) {
        this.songCount = songCount;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getFollowTime() {
        return followTime;
    }

    public void setFollowTime(long followTime) {
        this.followTime = followTime;
    }

    public String getNameSpell() {
        return nameSpell;
    }

    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }

    public String getNameInitials() {
        return nameInitials;
    }

    public void setNameInitials(String nameInitials) {
        this.nameInitials = nameInitials;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Treats any followTime above zero as followed. A value of 0, the default for a new object, or
     * a negative value means not followed.
     */
    public boolean isFollowed(){
        return followTime > 0;
    }

    /**
     * The write order here must match readInfo exactly. All fields, including updateTime and
     * followTime, are written so an unparcelled copy keeps its follow state.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // String fields may be null, since Parcel.writeString accepts null and readString returns
        // it back as null.
        parcel.writeLong(singerId);
        parcel.writeString(singerName);
        parcel.writeString(avatarUrl);
        parcel.writeString(homepageUrl);
        parcel.writeString(intro);
        parcel.writeLong(followCount);
        parcel.writeLong(songCount);
        parcel.writeLong(updateTime);
        parcel.writeLong(followTime);
        parcel.writeString(nameSpell);
        parcel.writeString(nameInitials);
        parcel.writeLong(userId);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared with the raw Creator type, so createFromParcel and newArray return Object. The
     * typed work is done in readInfo and createArray.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return readInfo(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return createArray(i);
        }

        // Reads with readLong and readString in exactly the order writeToParcel wrote them. A
        // mismatch in order or type would shift every later field.
        public FollowedSingerInfo readInfo(Parcel parcel) {
            FollowedSingerInfo tmpInfo = new FollowedSingerInfo();
            tmpInfo.setSingerId(parcel.readLong());
            tmpInfo.setSingerName(parcel.readString());
            tmpInfo.setAvatarUrl(parcel.readString());
            tmpInfo.setHomepageUrl(parcel.readString());
            tmpInfo.setIntro(parcel.readString());
            tmpInfo.setFollowCount(parcel.readLong());
            tmpInfo.setSongCount(parcel.readLong());
            tmpInfo.setUpdateTime(parcel.readLong());
            tmpInfo.setFollowTime(parcel.readLong());
            tmpInfo.setNameSpell(parcel.readString());
            tmpInfo.setNameInitials(parcel.readString());
            tmpInfo.setUserId(parcel.readLong());
            return tmpInfo;
        }

        // Returns an array of i null slots, used when a Parcel holds an array of these objects.
        public FollowedSingerInfo[] createArray(int i) {
            return new FollowedSingerInfo[i];
        }
    };

}
