package com.zaltatro.common.module.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Only title, filePath, artist, album, uri, packageName, category, sortOrder, fileName and type go
 * through a parcel. The flags come back with their constructor defaults.
 */
public class Ringtone implements Parcelable, Serializable {
    public static final Creator<Ringtone> CREATOR = new Creator<Ringtone>() {
        @Override
        public Ringtone createFromParcel(Parcel source) {
            return readRingtone(source);
        }

        @Override
        public Ringtone[] newArray(int size) {
            return newRingtoneArray(size);
        }

        public Ringtone readRingtone(Parcel parcel) {
            Ringtone ringtone = new Ringtone();
            ringtone.title = parcel.readString();
            ringtone.filePath = parcel.readString();
            ringtone.artist = parcel.readString();
            ringtone.album = parcel.readString();
            ringtone.uri = parcel.readString();
            ringtone.packageName = parcel.readString();
            ringtone.category = parcel.readString();
            // sortOrder sits between category and fileName in both write and read. Moving it on
            // one side shifts every later field.
            ringtone.sortOrder = parcel.readInt();
            ringtone.fileName = parcel.readString();
            ringtone.type = parcel.readInt();
            return ringtone;
        }

        public Ringtone[] newRingtoneArray(int size) {
            return new Ringtone[size];
        }
    };
    private String album;
    private String artist;
    private String category;
    private String fileName;
    private String filePath;
    private Boolean hidden;
    private Boolean locked;
    private String packageName;
    private String uri;
    private int type;
    private String title;
    /**
     * Always false, because it is final and the only constructor sets it.
     */
    private final boolean system;
    private boolean selected = false;
    private boolean enabled;
    private Boolean defaultFlag;
    private Boolean favorite;
    private int sortOrder;
    private boolean visible;

    /**
     * The boxed flags start as false rather than null.
     */
    public Ringtone() {
        this.system = false;
        this.enabled = false;
        this.hidden = Boolean.valueOf(false);
        this.locked = Boolean.valueOf(false);
        this.defaultFlag = Boolean.valueOf(false);
        this.favorite = Boolean.valueOf(false);
        this.visible = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.filePath);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.uri);
        dest.writeString(this.packageName);
        dest.writeString(this.category);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.fileName);
        dest.writeInt(this.type);
    }
}
