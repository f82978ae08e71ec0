package com.zaltatro.framework.musicfees.feesmgr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;

/**
 * The song whose fee status is asked again after a paid song failed to play; it travels in the
 * broadcast that FeesUpdateManager sends and receives.
 */
public class FeesResource implements FeeItem, Parcelable {

    private final String hash;
    private final long mixId;
    private final String albumId;
    private final String displayName;

    public FeesResource(String hash, long mixId, String albumId, String displayName) {
        this.hash = hash;
        this.mixId = mixId;
        this.albumId = albumId;
        this.displayName = displayName;
    }

    protected FeesResource(Parcel in) {
        hash = in.readString();
        mixId = in.readLong();
        albumId = in.readString();
        displayName = in.readString();
    }

    @Override
    public String getKey() {
        return FeeUtil.buildCacheKey(hash, albumId);
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    public String getAlbumId() {
        return albumId;
    }

    @Override
    public String getDisplayName() {
        return displayName != null ? displayName : hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeLong(mixId);
        dest.writeString(albumId);
        dest.writeString(displayName);
    }

    public static final Creator<FeesResource> CREATOR = new Creator<FeesResource>() {
        @Override
        public FeesResource createFromParcel(Parcel in) {
            return new FeesResource(in);
        }

        @Override
        public FeesResource[] newArray(int size) {
            return new FeesResource[size];
        }
    };
}
