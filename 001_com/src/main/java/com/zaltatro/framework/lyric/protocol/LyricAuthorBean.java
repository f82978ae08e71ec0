package com.zaltatro.framework.lyric.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One maker of a lyric: the user's id, nick name, the time of the contribution ("yyyy/MM/dd HH:mm")
 * and the avatar url. LyricListDao stores and restores these four fields; the author page receives
 * the list as parcels.
 */
public class LyricAuthorBean implements Parcelable {

    private String userId;
    private String nickName;
    private String date;
    private String avatar;

    public LyricAuthorBean() {
    }

    protected LyricAuthorBean(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        date = in.readString();
        avatar = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(date);
        dest.writeString(avatar);
    }

    public static final Creator<LyricAuthorBean> CREATOR = new Creator<LyricAuthorBean>() {
        @Override
        public LyricAuthorBean createFromParcel(Parcel in) {
            return new LyricAuthorBean(in);
        }

        @Override
        public LyricAuthorBean[] newArray(int size) {
            return new LyricAuthorBean[size];
        }
    };
}
