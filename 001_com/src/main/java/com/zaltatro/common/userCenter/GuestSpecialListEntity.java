/*
 * Carries a time range, a list type, a user id and a cloud list id as a Parcelable, so it can be
 * passed between Android components, and also as a Serializable. writeToParcel and the private
 * Parcel constructor form a pair whose field order and types (long, long, int, long, int) must
 * match, and CREATOR links that constructor to the platform.
 */
package com.zaltatro.common.userCenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GuestSpecialListEntity implements Parcelable, Serializable {

    private long beginTime;
    private long endTime;
    @ListType
    private int listType;
    /** The owner of the user-centre list the page was opened from. */
    private long userId;
    private int cloudListId;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ListType {

    }


    /**
     * Writes beginTime, endTime, listType, userId and cloudListId. The Parcel constructor must
     * read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(listType);
        dest.writeLong(userId);
        dest.writeInt(cloudListId);
    }

    /**
     * Private, so parcels can reach it only through CREATOR.
     */
    private GuestSpecialListEntity(Parcel in) {
        beginTime = in.readLong();
        endTime = in.readLong();
        listType = in.readInt();
        userId = in.readLong();
        cloudListId = in.readInt();
    }

    /**
     * The platform needs this static field to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<GuestSpecialListEntity> CREATOR = new Creator<GuestSpecialListEntity>() {
        @Override
        public GuestSpecialListEntity createFromParcel(Parcel in) {
            return new GuestSpecialListEntity(in);
        }

        @Override
        public GuestSpecialListEntity[] newArray(int size) {
            return new GuestSpecialListEntity[size];
        }
    };

    /**
     * Leaves every field at zero until its setter is called.
     */
    public GuestSpecialListEntity() {

    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(@ListType int listType) {
        this.listType = listType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getCloudListId() {
        return cloudListId;
    }

    public void setCloudListId(int cloudListId) {
        this.cloudListId = cloudListId;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }


}
