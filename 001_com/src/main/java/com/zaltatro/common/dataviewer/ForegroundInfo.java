package com.zaltatro.common.dataviewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the data viewer draws its overlay on a view: the overlay's background colour, its text
 * colour and text size. The viewer service hands it over the binder; the page side sets the
 * background colour per view before each overlay is shown.
 */
public class ForegroundInfo implements Parcelable {

    public int backgroundColor;
    public int textColor;
    public int textSize;

    public ForegroundInfo(int backgroundColor, int textColor, int textSize) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    protected ForegroundInfo(Parcel in) {
        backgroundColor = in.readInt();
        textColor = in.readInt();
        textSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(backgroundColor);
        dest.writeInt(textColor);
        dest.writeInt(textSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForegroundInfo> CREATOR = new Creator<ForegroundInfo>() {
        @Override
        public ForegroundInfo createFromParcel(Parcel in) {
            return new ForegroundInfo(in);
        }

        @Override
        public ForegroundInfo[] newArray(int size) {
            return new ForegroundInfo[size];
        }
    };
}
