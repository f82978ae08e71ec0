package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * One singer of a song, as the lists' "singerinfo" array gives it: the singer's id and name.
 */
public class SingerInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public SingerInfo() {
    }

    protected SingerInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<SingerInfo> CREATOR = new Parcelable.Creator<SingerInfo>() {
        @Override
        public SingerInfo createFromParcel(Parcel in) {
            return new SingerInfo(in);
        }

        @Override
        public SingerInfo[] newArray(int size) {
            return new SingerInfo[size];
        }
    };
}
