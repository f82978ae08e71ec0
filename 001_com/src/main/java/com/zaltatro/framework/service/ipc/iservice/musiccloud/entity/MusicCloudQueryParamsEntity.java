/*
 * Carries a music cloud query across IPC: a text plus a first and a last id. The values travel
 * through a Parcel, and the CREATOR rebuilds the object by reading them back in the same order
 * they were written.
 */
package com.zaltatro.framework.service.ipc.iservice.musiccloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;

public class MusicCloudQueryParamsEntity implements Parcelable {

    public static final Creator<MusicCloudQueryParamsEntity> CREATOR = new Creator<MusicCloudQueryParamsEntity>() {
        @Override
        public MusicCloudQueryParamsEntity createFromParcel(Parcel in) {
            return new MusicCloudQueryParamsEntity(in);
        }

        @Override
        public MusicCloudQueryParamsEntity[] newArray(int size) {
            return new MusicCloudQueryParamsEntity[size];
        }
    };
    private String text;
    private long firstId;
    private long lastId;

    /**
     * The constructor takes the two ids before the text, but the parcel order is text first. Only
     * the constructor order changes here, not the wire format.
     */
    public MusicCloudQueryParamsEntity(@IntRange(from = Long.MIN_VALUE, to = Long.MAX_VALUE) long firstId, @IntRange(from = Long.MIN_VALUE, to = Long.MAX_VALUE) long lastId, String text) {
        this.text = text;
        this.firstId = firstId;
        this.lastId = lastId;
    }

    public String getText() {
        return text;
    }

    public long getFirstId() {
        return firstId;
    }

    public long getLastId() {
        return lastId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, @IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int flags) {
        // The write order (text, firstId, lastId) must match the reads in the Parcel constructor.
        // Reordering either side would put the id bytes into the text and the text bytes into the
        // ids.
        out.writeString(this.text);
        out.writeLong(this.firstId);
        out.writeLong(this.lastId);
    }

    protected MusicCloudQueryParamsEntity(Parcel in) {
        this.text = in.readString();
        this.firstId = in.readLong();
        this.lastId = in.readLong();
    }
}
