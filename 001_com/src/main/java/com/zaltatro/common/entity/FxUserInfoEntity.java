/*
 * Parcelable snapshot of a user's profile: ids, names, avatar URLs, levels, counts, location and
 * VIP tier. Instances can only be created through newEmptyInstance or from a Parcel via CREATOR.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor reads them
 * back in that same order. The VIP tier is an int, described by the four VIP_* constants, and
 * isVip interprets it.
 */
package com.zaltatro.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FxUserInfoEntity implements Parcelable {
    public long userId;
    public long kugouId;
    public String userName;
    public String nickName;
    public String userLogo;
    public String userLogoM6;
    public int sex;
    public double coin;
    public String constellation;
    public long roomId;
    public String liveTimes;
    public int starLevel;
    public int richLevel;
    public int followCount;
    public int fansCount;
    public int messageCount;
    public String location;
    public int status;
    public int vip;//0-普通用户，1-普通Vip，2-铂金Vip，3-钻石Vip
    public int starCard;
    public int isLook;
    public int isGift;

    public static final int VIP_COMMON_USER = 0;
    public static final int VIP_COMMON_VIP = 1;
    public static final int VIP_PLATINUM = 2;
    public static final int VIP_DIAMOND = 3;

    /**
     * Lets Android rebuild instances and arrays when this object crosses process or Bundle
     * boundaries.
     */
    public static final Creator<FxUserInfoEntity> CREATOR = new Creator<FxUserInfoEntity>() {
        @Override
        public FxUserInfoEntity createFromParcel(Parcel in) {
            return new FxUserInfoEntity(in);
        }

        @Override
        public FxUserInfoEntity[] newArray(int size) {
            return new FxUserInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and type of every write must match the reads in the Parcel constructor
        // exactly. Adding, removing or reordering a field on one side only shifts every later
        // value.
        dest.writeLong(userId);
        dest.writeLong(kugouId);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(userLogo);
        dest.writeString(userLogoM6);
        dest.writeInt(sex);
        dest.writeDouble(coin);
        dest.writeString(constellation);
        dest.writeLong(roomId);
        dest.writeString(liveTimes);
        dest.writeInt(starLevel);
        dest.writeInt(richLevel);
        dest.writeInt(followCount);
        dest.writeInt(fansCount);
        dest.writeInt(messageCount);
        dest.writeString(location);
        dest.writeInt(status);
        dest.writeInt(vip);
        dest.writeInt(starCard);
        dest.writeInt(isLook);
        dest.writeInt(isGift);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. String fields may come back null
     * if null was written.
     */
    private FxUserInfoEntity(Parcel in) {
        userId = in.readLong();
        kugouId = in.readLong();
        userName = in.readString();
        nickName = in.readString();
        userLogo = in.readString();
        userLogoM6 = in.readString();
        sex = in.readInt();
        coin = in.readDouble();
        constellation = in.readString();
        roomId = in.readLong();
        liveTimes = in.readString();
        starLevel = in.readInt();
        richLevel = in.readInt();
        followCount = in.readInt();
        fansCount = in.readInt();
        messageCount = in.readInt();
        location = in.readString();
        status = in.readInt();
        vip = in.readInt();
        starCard = in.readInt();
        isLook = in.readInt();
        isGift = in.readInt();
    }

    /**
     * Strings become "" rather than null and numbers become 0. The one exception is isGift, which
     * is set to 1.
     */
    public static FxUserInfoEntity newEmptyInstance() {
        FxUserInfoEntity user = new FxUserInfoEntity();
        user.userId = 0;
        user.kugouId = 0;
        user.userName = "";
        user.nickName = "";
        user.userLogo = "";
        user.userLogoM6 = "";
        user.sex = 0;
        user.coin = 0;
        user.constellation = "";
        user.roomId = 0;
        user.liveTimes = "";
        user.starLevel = 0;
        user.richLevel = 0;
        user.followCount = 0;
        user.fansCount = 0;
        user.messageCount = 0;
        user.location = "";
        user.status = 0;
        user.vip = 0;
        user.starCard = 0;
        user.isLook = 0;
        user.isGift = 1;
        return user;
    }

    /**
     * Private, so outside code must go through newEmptyInstance, which fills in the defaults.
     */
    private FxUserInfoEntity() {

    }

    public boolean isVip() {
        // True only for tiers 1 and 2. Tier 0 and tier 3 (VIP_DIAMOND) both return false.
        return vip == VIP_COMMON_VIP || vip == VIP_PLATINUM;
    }
}
