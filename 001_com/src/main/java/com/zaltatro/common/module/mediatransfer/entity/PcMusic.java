/*
 * Song record that can be passed as a Parcelable: writeToParcel and the CREATOR handle the ten
 * fields in one fixed order. Equality and hashing use only id, type, title and artist, so two
 * entries that differ in size, status, timestamps, flag or hashValue still count as equal.
 */
package com.zaltatro.common.module.mediatransfer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PcMusic implements Parcelable {
    public static final Creator<PcMusic> CREATOR = new Creator<PcMusic>() {
        @Override
        public PcMusic createFromParcel(Parcel source) {
            return readPcMusic(source);
        }

        @Override
        public PcMusic[] newArray(int size) {
            return newPcMusicArray(size);
        }

        public PcMusic[] newPcMusicArray(int size) {
            return new PcMusic[size];
        }

        // Reads fields in exactly the order writeToParcel writes them. A field added to one side
        // must go in the same position on the other, or every later field is misread.
        public PcMusic readPcMusic(Parcel in) {
            PcMusic music = new PcMusic();
            music.id = in.readLong();
            music.title = in.readString();
            music.artist = in.readString();
            music.size = in.readLong();
            music.status = in.readInt();
            music.type = in.readInt();
            music.lastModified = in.readLong();
            music.flag = in.readInt();
            music.timestamp = in.readLong();
            music.hashValue = in.readString();
            return music;
        }
    };
    public String artist = "";
    public int flag = 1;
    public long id;
    public long lastModified = -1;
    public long size;
    public int status;
    public long timestamp = -1;
    public String title = "";
    public int type;
    /** MD5 of the song's file, which Wi-Fi transfer uses to find the local copy. */
    public String hashValue;

    public PcMusic() {
    }

    /**
     * Size and status are set to 0. Flag, lastModified and timestamp keep their field defaults of
     * 1, -1 and -1, and hashValue stays null.
     */
    public PcMusic(long id, String title, String artist, int type) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.size = 0;
        this.status = 0;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeLong(this.size);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeLong(this.lastModified);
        dest.writeInt(this.flag);
        dest.writeLong(this.timestamp);
        dest.writeString(this.hashValue);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof PcMusic)) {
            return false;
        }
        PcMusic music = (PcMusic) o;
        // Title and artist are compared null-safely: two nulls match, while null against a
        // non-null value does not.
        if (this.type != music.type || this.id != music.id
                || (this.title == null ? music.title != null : !this.title.equals(music.title))
                || (this.artist == null ? music.artist != null : !this.artist.equals(music.artist))) {
            return false;
        }
        return true;
    }

    /**
     * Mixes id, title, artist and type, the same fields equals compares, so equal objects hash
     * alike; a null string counts as 0. With id 1, null title and artist, and type 0: (1 + 629) *
     * 37 = 23310, then 23310 * 37 = 862470, then 862470 * 37 + 0 = 31911390.
     */
    @Override
    public int hashCode() {
        int result;
        int artistHash = 0;
        int hashCode = (((int) (this.id ^ (this.id >>> 32))) + 629) * 37;
        if (this.title == null) {
            result = 0;
        } else {
            result = this.title.hashCode();
        }
        result = (result + hashCode) * 37;
        if (this.artist != null) {
            artistHash = this.artist.hashCode();
        }
        return ((result + artistHash) * 37) + this.type;
    }
}
