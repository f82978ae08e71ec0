/*
 * Holds a guest-facing user profile as many independent fields filled one by one through setters,
 * with no checks on any value. Only eleven of the fields cross a Parcel. The protected Parcel
 * constructor reads them and writeToParcel writes them, in the same order: six strings, then
 * ownerFlag, sexLevel, tipCount and spamFlag as ints, then sourceFlagText. Every other field comes
 * back from a parcel at its declared default, for example loginState 1, kugouLevel -1 and cityName
 * empty, whatever the sender held.
 */
package com.zaltatro.common.userCenter;

import android.os.Parcel;
import android.os.Parcelable;

//用户的信息
public class GuestUserInfoEntity implements Parcelable {
    /**
     * Written by setTimestamp and never parcelled.
     */
    private long timestamp;

    // Each mode's name and avatar: listen (name, headImage), sing (homepageUrl, avatar), watch
    // (backgroundUrl, signatureText), as the guest header and the profile editor read them.
    private String name;
    private String headImage;
    private String homepageUrl;
    private String avatar;
    private String backgroundUrl;
    private String signatureText;
    private int fanLevel;
    private int guestCount;
    private int visitCount;
    private int vipScore;
    private int coverCount;
    private int dynamicCount;
    private String nameText;
    private String introText;
    private int tipCount;
    private String sourceText;
    private int spamFlag;
    private int privacyFlag;
    private int userStatus;
    private String nickName;//昵称
    private String avatarUrl;//头像地址
    private int sexLevel;
    private int vipLevel;//vip等级
    private int followCount;  //关注数
    private int fansCount;//粉丝数
    private int songCount;
    private int listenCount;
    private int age;
    private int userId;
    private long registerTime;
    private String signature;
    private String coverImageUrl;
    /**
     * Starts at -1. The Parcel constructor overwrites it with whatever the sender held, so an
     * unparcelled copy only shows -1 if the sender's value was -1.
     */
    private int ownerFlag = -1;
    private String location;
    /**
     * These three location names start as empty strings, so their getters return "" rather than
     * null until a setter is given null.
     */
    private String cityName = "";
    private String provinceName = "";
    private String countryName = "";
    private String tag;
    private String remark;
    private int experience;
    private String sourceFlagText;
    private int loginState = 1; //1 表示已登录
    /**
     * Like loginState, this starts at 1 and keeps that value until setGuestState is called.
     */
    private int guestState = 1;
    private int collectCount;
    private int commentCount; //评论个数
    private long lastLoginTime; //上次登录时间
    private String extraInfo;
    private int stat;
    private String extraA;
    private String extraB;
    private int rank;
    private int levelScore;
    private int badgeType;
    private String bio;
    private String shareUrl;
    private int medalCount;
    private int groupId;
    private int authStatus;
    private int serverFlag;

    // Badge data. The user info reply fills gender and the three membership types; the
    // others keep their defaults (no badge: 0, -1 or empty) until a reply carries them.
    private int gender = 0;
    private int vipType = 0;
    private int yearVipType = 0;
    private int musicPackType = 0;
    /**
     * Starts at -1, unlike its neighbours, which start at 0 or an empty string. Code that checks
     * for "no value" must test for -1 here.
     */
    private int kugouLevel = -1;
    private int authType = 0;
    private int tmeAuthStatus = 0;
    private int richLevel = 0;
    private int starLevel = 0;
    private int fxVipLevel = 0;
    private String ktvHonor = "";
    private String ktvSinger = "";
    private String ktvJury = "";

    /**
     * Leaves every field at its declared default, including loginState 1, ownerFlag -1 and the
     * empty location names.
     */
    public GuestUserInfoEntity() {

    }


    /**
     * Must read exactly what writeToParcel writes, in the same order and with the same types.
     * Adding a field to one side only shifts every later read, for example an int read where a
     * string was written.
     */
    protected GuestUserInfoEntity(Parcel in) {
        name = in.readString();
        headImage = in.readString();
        homepageUrl = in.readString();
        avatar = in.readString();
        backgroundUrl = in.readString();
        signatureText = in.readString();
        ownerFlag = in.readInt();
        sexLevel = in.readInt();
        tipCount = in.readInt();
        spamFlag = in.readInt();
        sourceFlagText = in.readString();
    }

    /**
     * The platform uses this to rebuild instances through the protected Parcel constructor.
     * newArray returns an array of nulls.
     */
    public static final Creator<GuestUserInfoEntity> CREATOR = new Creator<GuestUserInfoEntity>() {
        @Override
        public GuestUserInfoEntity createFromParcel(Parcel in) {
            return new GuestUserInfoEntity(in);
        }

        @Override
        public GuestUserInfoEntity[] newArray(int size) {
            return new GuestUserInfoEntity[size];
        }
    };

    public int getSexLevel() {
        return sexLevel;
    }

    /**
     * The only setter here that returns this, so it alone can start a call chain.
     */
    public GuestUserInfoEntity setSexLevel(int sexLevel) {
        this.sexLevel = sexLevel;
        return this;
    }

    public void setSpamFlag(int spamFlag) {
        this.spamFlag = spamFlag;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setPrivacyFlag(int privacyFlag) {
        this.privacyFlag = privacyFlag;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGuestState(int guestState) {
        this.guestState = guestState;
    }

    /**
     * Compares against exactly 1. A new object reports true until setLoginState is called, and any
     * other value makes it false, for example 0 or 2.
     */
    public boolean isLoggedIn() {
        return loginState == 1;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * userId is an int here, so a caller holding a long id must narrow it to fit.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getSignatureText() {
        return signatureText;
    }

    public void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }


    public int getFanLevel() {
        return fanLevel;
    }

    public void setFanLevel(int fanLevel) {
        this.fanLevel = fanLevel;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }


    public int getVipScore() {
        return vipScore;
    }

    public void setVipScore(int vipScore) {
        this.vipScore = vipScore;
    }

    public int getCoverCount() {
        return coverCount;
    }

    public void setCoverCount(int coverCount) {
        this.coverCount = coverCount;
    }

    public int getDynamicCount() {
        return dynamicCount;
    }

    public void setDynamicCount(int dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public int getOwnerFlag() {
        return ownerFlag;
    }

    public void setOwnerFlag(int ownerFlag) {
        this.ownerFlag = ownerFlag;
    }

    public String getNameText() {
        return nameText;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public String getIntroText() {
        return introText;
    }

    public void setIntroText(String introText) {
        this.introText = introText;
    }

    /**
     * speed is declared below its accessors, which is legal in Java. It is not parcelled, so it
     * comes back from a parcel as 0.
     */
    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    private int speed;

    public int getTipCount() {
        return tipCount;
    }

    public void setTipCount(int tipCount) {
        this.tipCount = tipCount;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSourceFlagText() {
        return sourceFlagText;
    }

    public void setSourceFlagText(String sourceFlagText) {
        this.sourceFlagText = sourceFlagText;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }


    public int getListenCount() {
        return listenCount;
    }

    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public void setExtraA(String extraA) {
        this.extraA = extraA;
    }

    public void setExtraB(String extraB) {
        this.extraB = extraB;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLevelScore(int levelScore) {
        this.levelScore = levelScore;
    }

    public void setBadgeType(int badgeType) {
        this.badgeType = badgeType;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order of the Parcel constructor. A new field added to
        // one side must be added at the same position on the other.
        dest.writeString(name);
        dest.writeString(headImage);
        dest.writeString(homepageUrl);
        dest.writeString(avatar);
        dest.writeString(backgroundUrl);
        dest.writeString(signatureText);
        dest.writeInt(ownerFlag);
        dest.writeInt(sexLevel);
        dest.writeInt(tipCount);
        dest.writeInt(spamFlag);
        dest.writeString(sourceFlagText);

    }

    public int getVersion() {
        // Returns the constant 1 and does not depend on any field.
        return 1;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public void setServerFlag(int serverFlag) {
        this.serverFlag = serverFlag;
    }

    /** 1 male, 0 female, as the user info reply gives it. */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /** The VIP type (vip_type of the user info reply). */
    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    /** The yearly membership type (y_type of the user info reply). */
    public int getYearVipType() {
        return yearVipType;
    }

    public void setYearVipType(int yearVipType) {
        this.yearVipType = yearVipType;
    }

    /** The music package type (m_type of the user info reply). */
    public int getMusicPackType() {
        return musicPackType;
    }

    public void setMusicPackType(int musicPackType) {
        this.musicPackType = musicPackType;
    }

    /** The listening level; -1 while unknown, and no level badge is shown then. */
    public int getKugouLevel() {
        return kugouLevel;
    }

    /** The kind of verified account (1 and 3 show the verified badge); 0 none. */
    public int getAuthType() {
        return authType;
    }

    /** 1 when the user is a verified musician; 0 otherwise. */
    public int getTmeAuthStatus() {
        return tmeAuthStatus;
    }

    /** The live-room spending level; 0 none. */
    public int getRichLevel() {
        return richLevel;
    }

    /** The live-room host level; 0 none. */
    public int getStarLevel() {
        return starLevel;
    }

    /** The live-room VIP level; 0 none. */
    public int getFxVipLevel() {
        return fxVipLevel;
    }

    /** The karaoke honour badge code (A1 to A3); empty for none. */
    public String getKtvHonor() {
        return ktvHonor;
    }

    /** The karaoke singer badge code (B1 to B4); empty for none. */
    public String getKtvSinger() {
        return ktvSinger;
    }

    /** The karaoke jury badge code (C1 to C5); empty for none. */
    public String getKtvJury() {
        return ktvJury;
    }

    /** 1 when the account is verified; 0 otherwise. */
    public int getAuthStatus() {
        return authStatus;
    }
}
