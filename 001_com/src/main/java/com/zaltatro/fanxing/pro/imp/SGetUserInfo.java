package com.zaltatro.fanxing.pro.imp;

import java.io.Serializable;

/**
 * The live profile of a user, as UserInfoFetcher's answer gives it.
 */
public class SGetUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private long kugouId;
    private String nickName;
    private String userLogo;
    private int sex;
    private double coin;
    private String constellation;
    private long roomId;
    private int starLevel;
    private int richLevel;
    private int followCount;
    private int fansCount;
    private int messageCount;
    private String location;
    private int status;
    private int vip;
    private int starCard;
    private int isLook;
    private int isGift;

    public long getUserId() {
        return userId;
    }

    public long getKugouId() {
        return kugouId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public int getSex() {
        return sex;
    }

    public double getCoin() {
        return coin;
    }

    public String getConstellation() {
        return constellation;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getLocation() {
        return location;
    }

    public int getStatus() {
        return status;
    }

    public int getVip() {
        return vip;
    }

    public int getStarCard() {
        return starCard;
    }

    public int getIsLook() {
        return isLook;
    }

    public int getIsGift() {
        return isGift;
    }
}
