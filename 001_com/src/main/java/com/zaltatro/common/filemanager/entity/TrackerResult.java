package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The salt and version that an encrypted song's URL answer gave for its file hash, kept so that
 * a later play of the same file can decode it.
 */
public class TrackerResult implements Parcelable {

    private final String hash;
    private final String hashSalt;
    private final int hashVersion;

    public TrackerResult(String hash, String hashSalt, int hashVersion) {
        this.hash = hash;
        this.hashSalt = hashSalt;
        this.hashVersion = hashVersion;
    }

    protected TrackerResult(Parcel in) {
        hash = in.readString();
        hashSalt = in.readString();
        hashVersion = in.readInt();
    }

    public static final Creator<TrackerResult> CREATOR = new Creator<TrackerResult>() {
        @Override
        public TrackerResult createFromParcel(Parcel in) {
            return new TrackerResult(in);
        }

        @Override
        public TrackerResult[] newArray(int size) {
            return new TrackerResult[size];
        }
    };

    public String getHash() {
        return hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(hashSalt);
        dest.writeInt(hashVersion);
    }
}
