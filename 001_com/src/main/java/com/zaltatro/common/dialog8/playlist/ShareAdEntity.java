package com.zaltatro.common.dialog8.playlist;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShareAdEntity implements Parcelable, Serializable {

    public int id;
    public String imageUrl;
    public String linkUrl;

    public String title;
    public int displayType;
    public String subtitle;
    public int priority;
    public String buttonText;
    public String tag;
    public int duration;
    public String extra;

    public static final Parcelable.Creator<ShareAdEntity> CREATOR = new Parcelable.Creator<ShareAdEntity>() {

        @Override
        public ShareAdEntity createFromParcel(Parcel from) {
            ShareAdEntity v = new ShareAdEntity();
            v.id = from.readInt();
            v.imageUrl = from.readString();
            v.linkUrl = from.readString();

            v.title = from.readString();
            v.displayType = from.readInt();
            v.subtitle = from.readString();
            v.priority = from.readInt();
            v.buttonText = from.readString();

            v.tag = from.readString();
            v.duration = from.readInt();
            v.extra = from.readString();

            return v;
        }

        @Override
        public ShareAdEntity[] newArray(int size) {
            return new ShareAdEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imageUrl);
        dest.writeString(linkUrl);

        dest.writeString(title);
        dest.writeInt(displayType);
        dest.writeString(subtitle);
        dest.writeInt(priority);
        dest.writeString(buttonText);

        dest.writeString(tag);
        dest.writeInt(duration);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
