package com.zaltatro.fanxing.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/**
 * A short video of the feeds (read with Gson): its id, title, cover and animated cover, author and
 * counts. It goes to the player screen in a bundle.
 */
public class ShortVideoItemEntity implements PtcBaseEntity, Parcelable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String img;
    public String gif;
    public long user_id;
    public String nick_name;
    public int likes;
    public int views;

    public ShortVideoItemEntity() {
    }

    protected ShortVideoItemEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        img = in.readString();
        gif = in.readString();
        user_id = in.readLong();
        nick_name = in.readString();
        likes = in.readInt();
        views = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeString(gif);
        dest.writeLong(user_id);
        dest.writeString(nick_name);
        dest.writeInt(likes);
        dest.writeInt(views);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShortVideoItemEntity> CREATOR = new Creator<ShortVideoItemEntity>() {
        @Override
        public ShortVideoItemEntity createFromParcel(Parcel in) {
            return new ShortVideoItemEntity(in);
        }

        @Override
        public ShortVideoItemEntity[] newArray(int size) {
            return new ShortVideoItemEntity[size];
        }
    };
}
