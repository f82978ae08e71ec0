package com.zaltatro.framework.avatar.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One author of a song, its id and name, as the player hands it on to the lyric share screen.
 * AvatarPathEntity extends it, so the avatar answers broadcast to the player read as authors.
 */
public class AuthorBaseInfo implements Parcelable {

    public int authorId;
    public String authorName;

    public AuthorBaseInfo() {
    }

    public int getAuthorId() {
        return authorId;
    }

    protected AuthorBaseInfo(Parcel in) {
        authorId = in.readInt();
        authorName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(authorId);
        dest.writeString(authorName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthorBaseInfo> CREATOR = new Creator<AuthorBaseInfo>() {
        @Override
        public AuthorBaseInfo createFromParcel(Parcel in) {
            return new AuthorBaseInfo(in);
        }

        @Override
        public AuthorBaseInfo[] newArray(int size) {
            return new AuthorBaseInfo[size];
        }
    };
}
