/*
 * Holds one user shown in a playlist's recent-collector list and carries it between components as
 * a Parcelable. writeToParcel and the private Parcel constructor must keep the same field order,
 * and CREATOR is what Android uses to rebuild instances. The followed and position fields are not
 * parceled.
 */
package com.zaltatro.android.netmusic.bills.special.collect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述:歌单详情，最近收藏歌单的用户(实体类)
 */
public class SpecialCollectUserModel implements Parcelable {


    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }


    private boolean followed;


    private long userId;

    private String nickname;

    private long collectTime;

    private String avatarUrl;

    /**
     * Starts at -1 and is not written to the parcel, so a rebuilt instance also reports -1 here.
     */
    private int position = -1;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }



    /**
     * Writes userId, nickname, collectTime and avatarUrl in that order. A new field must be added
     * at the same place in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getUserId());
        dest.writeString(getNickname());
        dest.writeLong(getCollectTime());
        dest.writeString(getAvatarUrl());
    }

    public SpecialCollectUserModel() {

    }

    /**
     * Reads the fields back in writeToParcel's order, so followed stays false after rebuilding.
     */
    private SpecialCollectUserModel(Parcel in) {
        setUserId(in.readLong());
        setNickname(in.readString());
        setCollectTime(in.readLong());
        setAvatarUrl(in.readString());
    }

    public static final Creator<SpecialCollectUserModel> CREATOR = new Creator<SpecialCollectUserModel>() {
        @Override
        public SpecialCollectUserModel createFromParcel(Parcel in) {
            return new SpecialCollectUserModel(in);
    }

        @Override
        public SpecialCollectUserModel[] newArray(int size) {
            return new SpecialCollectUserModel[size];
        }
    };



    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
