package com.zaltatro.android.musiccircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user kept out of one's music zone ("不看TA"), as the user-setting request lists them.
 */
public class BlackUser implements Parcelable {
    public long userid;
    public String username;
    public String user_pic;
    public int sex;

    public BlackUser() {
    }

    protected BlackUser(Parcel in) {
        userid = in.readLong();
        username = in.readString();
        user_pic = in.readString();
        sex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userid);
        dest.writeString(username);
        dest.writeString(user_pic);
        dest.writeInt(sex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BlackUser> CREATOR = new Creator<BlackUser>() {
        @Override
        public BlackUser createFromParcel(Parcel in) {
            return new BlackUser(in);
        }

        @Override
        public BlackUser[] newArray(int size) {
            return new BlackUser[size];
        }
    };
}
