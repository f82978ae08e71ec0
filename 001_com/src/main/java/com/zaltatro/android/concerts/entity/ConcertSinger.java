package com.zaltatro.android.concerts.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 演出的一位表演者。itemId 是其所属演出的 id，点击表演者时按它打开演出详情
 */
public class ConcertSinger implements Parcelable, Comparable<ConcertSinger> {
    private String itemId;
    private String name;
    private int singerId;

    public ConcertSinger() {
    }

    protected ConcertSinger(Parcel in) {
        itemId = in.readString();
        name = in.readString();
        singerId = in.readInt();
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    /** 去重的键：同一歌手在多场演出里只留一个 */
    public String getKey() {
        return singerId > 0 ? String.valueOf(singerId) : name;
    }

    @Override
    public int compareTo(ConcertSinger another) {
        String mine = name == null ? "" : name;
        String other = another.name == null ? "" : another.name;
        return mine.compareTo(other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(name);
        dest.writeInt(singerId);
    }

    public static final Creator<ConcertSinger> CREATOR = new Creator<ConcertSinger>() {
        @Override
        public ConcertSinger createFromParcel(Parcel in) {
            return new ConcertSinger(in);
        }

        @Override
        public ConcertSinger[] newArray(int size) {
            return new ConcertSinger[size];
        }
    };

    @Override
    public String toString() {
        return "ConcertSinger{itemId=" + itemId + ", name=" + name + ", singerId=" + singerId + "}";
    }
}
