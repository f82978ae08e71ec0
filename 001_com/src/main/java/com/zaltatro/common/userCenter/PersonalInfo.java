package com.zaltatro.common.userCenter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user-centre profile of one user, as the user-info protocols fill it and as it is cached in
 * preferences under "user_personal_info" (toJsonString / fromJson). A status of 1 marks info that
 * was fetched or built completely.
 */
public class PersonalInfo implements Serializable {
    private long userId;
    private String userName;
    private long kugouId;
    private String nickname;
    private String pic;
    private String kNickname;
    private String kPic;
    private String fxNickname;
    private String fxPic;
    private int vipType;
    private int mType;
    private int yType;
    private String vipEndTime;
    private String svipEndTime;
    private String mEndTime;
    private int friends;
    private int follows;
    private int fans;
    private int groups;
    private String serverTime;
    private int newFriend;
    private String description;
    private int gender;
    private int kStar;
    private int isStar;
    private int showFxIcon;
    private int kAnchor;
    private int status;
    private int followStatus;
    private int relation;
    private int followed;
    private String authExplain;
    private String birthday;
    private int constellation;
    private int grade;
    private int growthValue;
    private int kInfo;
    private int kValue;
    private int memberInfo;
    private int memberType;
    private int stampLevel;
    private int receiveFriendGiftNum;
    private int cType;
    private long fuxiId;
    /** 1 when the user's info is kept in step with the friend table (the answer's sync_flag). */
    private int syncFlag;
    /** The account kind (user_type); for type 1 the friend table keeps its own listen name and head. */
    private int userType;
    /** The user's KTV zone state (ktv_state): 0 or more the zone exists, below 0 it has none. */
    private int ktvState;
    /** The user's extra info as the answer gives it (extra_info). */
    private String extraInfo;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setKugouId(long kugouId) {
        this.kugouId = kugouId;
    }

    public String getNickName() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public void setTargetNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPic() {
        return pic;
    }

    public String getAvatarUrl() {
        return pic;
    }

    public String getPortrait() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setTargetPic(String pic) {
        this.pic = pic;
    }

    public void setAvatar(String pic) {
        this.pic = pic;
    }

    public void setAvatarUrl(String pic) {
        this.pic = pic;
    }

    public String getKtvNickName() {
        return kNickname;
    }

    public void setKNickname(String kNickname) {
        this.kNickname = kNickname;
    }

    public void setKugouNickname(String kNickname) {
        this.kNickname = kNickname;
    }

    public String getKtvPic() {
        return kPic;
    }

    public void setKPic(String kPic) {
        this.kPic = kPic;
    }

    public void setKugouPic(String kPic) {
        this.kPic = kPic;
    }

    public String getFxNickName() {
        return fxNickname;
    }

    public void setFxNickname(String fxNickname) {
        this.fxNickname = fxNickname;
    }

    public String getFxPic() {
        return fxPic;
    }

    public void setFxPic(String fxPic) {
        this.fxPic = fxPic;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getMusicPackType() {
        return mType;
    }

    public int getMusicPackageType() {
        return mType;
    }

    public void setMType(int mType) {
        this.mType = mType;
    }

    public int getYearType() {
        return yType;
    }

    public void setYType(int yType) {
        this.yType = yType;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getSuperVipEndTime() {
        return svipEndTime;
    }

    public void setSvipEndTime(String svipEndTime) {
        this.svipEndTime = svipEndTime;
    }

    public String getMusicPackageEndTime() {
        return mEndTime;
    }

    public void setMEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }

    public int getFriendCount() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public void setFriendCount(int friends) {
        this.friends = friends;
    }

    public int getFollowCount() {
        return follows;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public void setFollowCount(int follows) {
        this.follows = follows;
    }

    public int getFansCount() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setFansCount(int fans) {
        this.fans = fans;
    }

    public void setGroups(int groups) {
        this.groups = groups;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setNewFriend(int newFriend) {
        this.newFriend = newFriend;
    }

    public String getSignature() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setKStar(int kStar) {
        this.kStar = kStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public void setStar(int isStar) {
        this.isStar = isStar;
    }

    public void setShowFxIcon(int showFxIcon) {
        this.showFxIcon = showFxIcon;
    }

    public void setKAnchor(int kAnchor) {
        this.kAnchor = kAnchor;
    }

    public int getStatus() {
        return status;
    }

    public int getValidateStatus() {
        return status;
    }

    public int getResult() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setValidateStatus(int status) {
        this.status = status;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public void setAuthExplain(String authExplain) {
        this.authExplain = authExplain;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGrowthValue(int growthValue) {
        this.growthValue = growthValue;
    }

    public void setKInfo(int kInfo) {
        this.kInfo = kInfo;
    }

    public void setKValue(int kValue) {
        this.kValue = kValue;
    }

    public void setMemberInfo(int memberInfo) {
        this.memberInfo = memberInfo;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getKtvState() {
        return ktvState;
    }

    public void setKtvState(int ktvState) {
        this.ktvState = ktvState;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setFuxiId(long fuxiId) {
        this.fuxiId = fuxiId;
    }

    public void setStampLevel(int stampLevel) {
        this.stampLevel = stampLevel;
    }

    public void setReceiveFriendGiftNum(int receiveFriendGiftNum) {
        this.receiveFriendGiftNum = receiveFriendGiftNum;
    }

    public void setCType(int cType) {
        this.cType = cType;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("kugouId", kugouId);
            json.put("nickname", nickname);
            json.put("pic", pic);
            json.put("kNickname", kNickname);
            json.put("kPic", kPic);
            json.put("fxNickname", fxNickname);
            json.put("fxPic", fxPic);
            json.put("vipType", vipType);
            json.put("mType", mType);
            json.put("yType", yType);
            json.put("vipEndTime", vipEndTime);
            json.put("svipEndTime", svipEndTime);
            json.put("mEndTime", mEndTime);
            json.put("friends", friends);
            json.put("follows", follows);
            json.put("fans", fans);
            json.put("groups", groups);
            json.put("serverTime", serverTime);
            json.put("newFriend", newFriend);
            json.put("description", description);
            json.put("gender", gender);
            json.put("kStar", kStar);
            json.put("isStar", isStar);
            json.put("showFxIcon", showFxIcon);
            json.put("kAnchor", kAnchor);
            json.put("status", status);
            json.put("followStatus", followStatus);
            json.put("relation", relation);
            json.put("followed", followed);
            json.put("authExplain", authExplain);
            json.put("birthday", birthday);
            json.put("constellation", constellation);
            json.put("grade", grade);
            json.put("growthValue", growthValue);
            json.put("kInfo", kInfo);
            json.put("kValue", kValue);
            json.put("memberInfo", memberInfo);
            json.put("memberType", memberType);
            json.put("stampLevel", stampLevel);
            json.put("receiveFriendGiftNum", receiveFriendGiftNum);
            json.put("cType", cType);
            json.put("fuxiId", fuxiId);
            json.put("syncFlag", syncFlag);
            json.put("userType", userType);
            json.put("ktvState", ktvState);
            json.put("extraInfo", extraInfo);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    /** Returns null for an empty or unreadable string. */
    public static PersonalInfo fromJson(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            PersonalInfo p = new PersonalInfo();
            p.userId = json.optLong("userId");
            p.userName = json.optString("userName", null);
            p.kugouId = json.optLong("kugouId");
            p.nickname = json.optString("nickname", null);
            p.pic = json.optString("pic", null);
            p.kNickname = json.optString("kNickname", null);
            p.kPic = json.optString("kPic", null);
            p.fxNickname = json.optString("fxNickname", null);
            p.fxPic = json.optString("fxPic", null);
            p.vipType = json.optInt("vipType");
            p.mType = json.optInt("mType");
            p.yType = json.optInt("yType");
            p.vipEndTime = json.optString("vipEndTime", null);
            p.svipEndTime = json.optString("svipEndTime", null);
            p.mEndTime = json.optString("mEndTime", null);
            p.friends = json.optInt("friends");
            p.follows = json.optInt("follows");
            p.fans = json.optInt("fans");
            p.groups = json.optInt("groups");
            p.serverTime = json.optString("serverTime", null);
            p.newFriend = json.optInt("newFriend");
            p.description = json.optString("description", null);
            p.gender = json.optInt("gender");
            p.kStar = json.optInt("kStar");
            p.isStar = json.optInt("isStar");
            p.showFxIcon = json.optInt("showFxIcon");
            p.kAnchor = json.optInt("kAnchor");
            p.status = json.optInt("status");
            p.followStatus = json.optInt("followStatus");
            p.relation = json.optInt("relation");
            p.followed = json.optInt("followed");
            p.authExplain = json.optString("authExplain", null);
            p.birthday = json.optString("birthday", null);
            p.constellation = json.optInt("constellation");
            p.grade = json.optInt("grade");
            p.growthValue = json.optInt("growthValue");
            p.kInfo = json.optInt("kInfo");
            p.kValue = json.optInt("kValue");
            p.memberInfo = json.optInt("memberInfo");
            p.memberType = json.optInt("memberType");
            p.stampLevel = json.optInt("stampLevel");
            p.receiveFriendGiftNum = json.optInt("receiveFriendGiftNum");
            p.cType = json.optInt("cType");
            p.fuxiId = json.optLong("fuxiId");
            p.syncFlag = json.optInt("syncFlag");
            p.userType = json.optInt("userType");
            p.ktvState = json.optInt("ktvState");
            p.extraInfo = json.optString("extraInfo", null);
            return p;
        } catch (JSONException e) {
            return null;
        }
    }
}
