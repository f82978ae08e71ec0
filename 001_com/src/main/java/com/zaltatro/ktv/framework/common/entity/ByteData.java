package com.zaltatro.ktv.framework.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A block of bytes passed to the ktv service (IKtvService.setData) and written back to the caller
 * after the call.
 */
public class ByteData implements Parcelable {
    private byte[] data;

    protected ByteData(Parcel in) {
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ByteData> CREATOR = new Creator<ByteData>() {
        @Override
        public ByteData createFromParcel(Parcel in) {
            return new ByteData(in);
        }

        @Override
        public ByteData[] newArray(int size) {
            return new ByteData[size];
        }
    };
}
