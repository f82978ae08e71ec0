/*
 * Holds the data of one ad entry and lets it pass between Android components as a Parcel, or
 * through Java serialization. writeToParcel writes every field in a fixed order, and CREATOR reads
 * them back in that same order. The two sequences must stay aligned: reading an int where a String
 * was written would shift every field after it.
 */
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

    // How a tap on the ad is handled: 1 opens jumpValue as a web page, 2 opens the album whose
    // ID is jumpValue, 3 opens the ranking list described by the rank fields.
    public int jumpType;
    public String jumpValue;
    public int rankId;
    public String rankName;
    public int rankType;
    public String detailImageUrl;
    public String rankIntro;

    /**
     * Reads each value with the type it was written with, readInt for int fields and readString
     * for string fields. A new field must go in at the same position here and in writeToParcel.
     */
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

            v.jumpType = from.readInt();
            v.jumpValue = from.readString();
            v.rankId = from.readInt();
            v.rankName = from.readString();
            v.rankType = from.readInt();
            v.detailImageUrl = from.readString();
            v.rankIntro = from.readString();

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

        dest.writeInt(jumpType);
        dest.writeString(jumpValue);
        dest.writeInt(rankId);
        dest.writeString(rankName);
        dest.writeInt(rankType);
        dest.writeString(detailImageUrl);
        dest.writeString(rankIntro);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
