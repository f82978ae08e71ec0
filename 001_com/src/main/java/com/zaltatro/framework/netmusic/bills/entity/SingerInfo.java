package com.zaltatro.framework.netmusic.bills.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A singer as the singer lists and the singer detail page show it, handed to the detail page
 * under the "singer_info" argument.
 */
public class SingerInfo implements Parcelable {

    public long id;
    public String name;
    public String imgUrl;
    /** Short introduction; detailIntro holds the long one. */
    public String intro;
    public String detailIntro;
    public String extraInfo;
    /** The line under the name in the artist list. */
    public String info;
    public int infoType;
    public int songCount;
    public int albumCount;
    public int mvCount;

    public SingerInfo() {
    }

    protected SingerInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        imgUrl = in.readString();
        intro = in.readString();
        detailIntro = in.readString();
        extraInfo = in.readString();
        info = in.readString();
        infoType = in.readInt();
        songCount = in.readInt();
        albumCount = in.readInt();
        mvCount = in.readInt();
    }

    public static final Creator<SingerInfo> CREATOR = new Creator<SingerInfo>() {
        @Override
        public SingerInfo createFromParcel(Parcel in) {
            return new SingerInfo(in);
        }

        @Override
        public SingerInfo[] newArray(int size) {
            return new SingerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(imgUrl);
        dest.writeString(intro);
        dest.writeString(detailIntro);
        dest.writeString(extraInfo);
        dest.writeString(info);
        dest.writeInt(infoType);
        dest.writeInt(songCount);
        dest.writeInt(albumCount);
        dest.writeInt(mvCount);
    }
}
