package com.zaltatro.common.userCenter;

import android.text.TextUtils;

/**
 * One user of a follow, fan or friend list, as the list protocols parse it.
 */
public class FollowUser {

    private long userId;
    private String nickname;
    private String remark;
    private String pic;
    private int gender;
    private int grade;
    private int star;
    private int kStar;
    private int source;
    private long addTime;
    private int isFriend;
    private String pinyinFull;
    private String pinyinShort;
    private String sortLetter;
    private String liveAddr;
    private int liveNotice;
    private int liveStatus;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** The remark the user gave this friend, else the nickname. */
    public String getDisplayName() {
        return TextUtils.isEmpty(remark) ? nickname : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.pic = avatarUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /** is_star: 1 for a star (anchor). */
    public int getIsStar() {
        return star;
    }

    public int getUserType() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setIsStar(int star) {
        this.star = star;
    }

    public void setKStar(int kStar) {
        this.kStar = kStar;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public void setPinyinFull(String pinyinFull) {
        this.pinyinFull = pinyinFull;
    }

    public void setFullPinyin(String pinyinFull) {
        this.pinyinFull = pinyinFull;
    }

    public void setPinyinShort(String pinyinShort) {
        this.pinyinShort = pinyinShort;
    }

    /** The letter the list is grouped and indexed by. */
    public String getSortLetter() {
        return sortLetter;
    }

    public void setLetter(String letter) {
        this.sortLetter = letter;
    }

    public void setInitial(String initial) {
        this.sortLetter = initial;
    }

    public void setLiveAddr(String liveAddr) {
        this.liveAddr = liveAddr;
    }

    public void setLiveNotice(int liveNotice) {
        this.liveNotice = liveNotice;
    }

    /** The star's live status: 1 while live. */
    public int getStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }
}
