package com.zaltatro.android.app.common.comment.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data sent with a comment on a non-song target (a message, a moment): the "extdata" value,
 * the suffix appended to the text that is signed, and the id of the extra target.
 */
public class CmmExtData implements Parcelable {

    public String extData;
    public String signSuffix;
    public long extraId;

    public CmmExtData(String extData, String signSuffix, long extraId) {
        this.extData = extData;
        this.signSuffix = signSuffix;
        this.extraId = extraId;
    }

    protected CmmExtData(Parcel in) {
        extData = in.readString();
        signSuffix = in.readString();
        extraId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extData);
        dest.writeString(signSuffix);
        dest.writeLong(extraId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CmmExtData> CREATOR = new Creator<CmmExtData>() {
        @Override
        public CmmExtData createFromParcel(Parcel in) {
            return new CmmExtData(in);
        }

        @Override
        public CmmExtData[] newArray(int size) {
            return new CmmExtData[size];
        }
    };
}
