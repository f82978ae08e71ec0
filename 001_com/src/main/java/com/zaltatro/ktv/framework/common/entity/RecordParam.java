package com.zaltatro.ktv.framework.common.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recording settings passed to the ktv service (IKtvService.setRecordParam and the named
 * record calls), carried as one bundle of values.
 */
public class RecordParam implements Parcelable {
    private final Bundle values;

    protected RecordParam(Parcel in) {
        values = in.readBundle(RecordParam.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordParam> CREATOR = new Creator<RecordParam>() {
        @Override
        public RecordParam createFromParcel(Parcel in) {
            return new RecordParam(in);
        }

        @Override
        public RecordParam[] newArray(int size) {
            return new RecordParam[size];
        }
    };
}
