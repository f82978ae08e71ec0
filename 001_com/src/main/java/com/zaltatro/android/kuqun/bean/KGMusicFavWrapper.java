/*
 * Carries a track together with a favourite flag, a source mode, a user's nickname and id, and a
 * reason, so they can travel through an Android Parcel. writeToParcel and the CREATOR's
 * readFromParcel must handle the fields in the same order: favorite as an int, music, sourceMode,
 * nickName, userId, then reason. Any change to one side needs the same change on the other.
 */
package com.zaltatro.android.kuqun.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.KGMusic;

public class KGMusicFavWrapper implements Parcelable {
    public boolean favorite;
    public KGMusic music;
    /**
     * Stays -2 unless a caller sets it; a copy read from a Parcel carries whatever value was
     * written.
     */
    public int sourceMode = -2;
    public String nickName;
    public long userId;
    public String reason;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(favorite ? 1 : 0);
        dest.writeParcelable(music, flags);
        dest.writeInt(sourceMode);
        dest.writeString(nickName);
        dest.writeLong(userId);
        dest.writeString(reason);
    }

    public static final Creator<KGMusicFavWrapper> CREATOR = new Creator() {

        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Object[] newArray(int size) {
            return newArrayInstance(size);
        }

        public KGMusicFavWrapper readFromParcel(Parcel in) {
            KGMusicFavWrapper wrapper = new KGMusicFavWrapper();
            wrapper.favorite = in.readInt() == 1;
            // KGMusic's class loader is passed so the nested Parcelable can be found when it is
            // read back.
            wrapper.music = in.readParcelable(KGMusic.class.getClassLoader());
            wrapper.sourceMode = in.readInt();
            wrapper.nickName = in.readString();
            wrapper.userId = in.readLong();
            wrapper.reason = in.readString();
            return wrapper;
        }

        public KGMusicFavWrapper[] newArrayInstance(int size) {
            return new KGMusicFavWrapper[size];
        }

    };

    @Override
    public String toString() {
        return "KGMusicFavWrapper{" +
                "isFav=" + favorite +
                ", sourceMode=" + sourceMode +
                ", nickName='" + nickName + '\'' +
                ", userId=" + userId +
                ", reason='" + reason + '\'' +
                '}';
    }
}
