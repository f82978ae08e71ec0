package com.zaltatro.ktv.framework.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What MediaProbe found in an audio file for the ktv service: whether it is a ktv opus (its
 * copyright tag), the device id written in its comment, and the probe's state and error code.
 * IKtvService hands it back to the caller as a Parcelable.
 */
public class KtvFileMediaProbeEntity implements Parcelable {
    private boolean ktvOpus;
    private String imei;
    private int[] fileParseData;

    public KtvFileMediaProbeEntity() {
    }

    protected KtvFileMediaProbeEntity(Parcel in) {
        ktvOpus = in.readByte() != 0;
        imei = in.readString();
        fileParseData = in.createIntArray();
    }

    public void setKtvOpus(boolean ktvOpus) {
        this.ktvOpus = ktvOpus;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setFileParseData(int[] fileParseData) {
        this.fileParseData = fileParseData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (ktvOpus ? 1 : 0));
        dest.writeString(imei);
        dest.writeIntArray(fileParseData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KtvFileMediaProbeEntity> CREATOR = new Creator<KtvFileMediaProbeEntity>() {
        @Override
        public KtvFileMediaProbeEntity createFromParcel(Parcel in) {
            return new KtvFileMediaProbeEntity(in);
        }

        @Override
        public KtvFileMediaProbeEntity[] newArray(int size) {
            return new KtvFileMediaProbeEntity[size];
        }
    };
}
