package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file that the scan set aside as special rather than adding it as a song: its path and the
 * name shown for it, which a recognition may replace. It travels from the scan service to the
 * scan screens.
 */
public class SpecialFileInfo implements Parcelable {
    private String path;
    private String name;

    public SpecialFileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    protected SpecialFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
    }

    public String getPath() {
        return path;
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
        dest.writeString(path);
        dest.writeString(name);
    }

    public static final Creator<SpecialFileInfo> CREATOR = new Creator<SpecialFileInfo>() {
        @Override
        public SpecialFileInfo createFromParcel(Parcel in) {
            return new SpecialFileInfo(in);
        }

        @Override
        public SpecialFileInfo[] newArray(int size) {
            return new SpecialFileInfo[size];
        }
    };
}
