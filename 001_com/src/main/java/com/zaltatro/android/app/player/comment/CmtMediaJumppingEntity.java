/*
 * A parcelable record of a media item's cover, name, hash, int type, flag and optional nested
 * Parcelable music object. The record is built through setters and sent between screens in a
 * Parcel. writeToParcel and CREATOR must keep the same field order.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CmtMediaJumppingEntity implements Parcelable, Serializable {

    private String cover;
    private String name, hash;
    private int type;
    private Parcelable music = null;
    private boolean flagged = false;

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getHash() {
        return hash;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setMusic(Parcelable music) {
        this.music = music;
    }

    public Parcelable getMusic() {
        return music;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(hash);
        dest.writeParcelable(music, flags);
        dest.writeInt(this.flagged ? 1 : 0);
    }

    /**
     * The creator is typed as Parcelable rather than this class, so callers reading it back must
     * cast the result.
     */
    public static final Parcelable.Creator<Parcelable> CREATOR = new Parcelable.Creator<Parcelable>() {

        @Override
        public Parcelable[] newArray(int size) {
            return new Parcelable[size];
        }

        @Override
        public Parcelable createFromParcel(Parcel source) {
            CmtMediaJumppingEntity entity = new CmtMediaJumppingEntity();
            entity.type = source.readInt();
            entity.name = source.readString();
            entity.cover = source.readString();
            entity.hash = source.readString();
            // The nested object is read with this class's loader, which must be able to resolve
            // whatever concrete Parcelable was stored in music.
            entity.music = source.readParcelable(CmtMediaJumppingEntity.class.getClassLoader());
            // Any stored value other than 1 reads back as false.
            entity.flagged = source.readInt() == 1;
            return entity;
        }
    };


}
