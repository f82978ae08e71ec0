package com.zaltatro.fanxing.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A short video handed to the live module's player in its video list: the video's id.
 */
public class OpusInfo implements Parcelable {

    public String id;

    public OpusInfo() {
    }

    protected OpusInfo(Parcel in) {
        id = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpusInfo> CREATOR = new Creator<OpusInfo>() {
        @Override
        public OpusInfo createFromParcel(Parcel in) {
            return new OpusInfo(in);
        }

        @Override
        public OpusInfo[] newArray(int size) {
            return new OpusInfo[size];
        }
    };
}
