/*
 * Minimal playable ringtone built on Media: title, path, file name, artist and duration, plus the
 * inherited sourceBox. It parcels those fields in a fixed order, matches another ringtone by title
 * and path, and can turn itself into a KGFile.
 */
package com.zaltatro.common.module.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.IMedia;
import com.zaltatro.common.player.manager.Media;

public class SimpleRingtone extends Media {
    public static final Parcelable.Creator<SimpleRingtone> CREATOR = new Parcelable.Creator<SimpleRingtone>() {
        @Override
        public SimpleRingtone createFromParcel(Parcel source) {
            return readSimpleRingtone(source);
        }

        @Override
        public SimpleRingtone[] newArray(int size) {
            return newSimpleRingtoneArray(size);
        }

        public SimpleRingtone[] newSimpleRingtoneArray(int size) {
            return new SimpleRingtone[size];
        }

        // Reads the same sequence writeToParcel writes: path, title, fileName, artist, the
        // duration int, then the source box.
        public SimpleRingtone readSimpleRingtone(Parcel source) {
            SimpleRingtone simpleRingtone = new SimpleRingtone();
            simpleRingtone.path = source.readString();
            simpleRingtone.title = source.readString();
            simpleRingtone.fileName = source.readString();
            simpleRingtone.artist = source.readString();
            simpleRingtone.duration = source.readInt();
            // Fills the sourceBox that the new object already holds through copyFrom, rather than
            // assigning the field. SourceBox's class loader is passed so readParcelable can find
            // that class.
            simpleRingtone.sourceBox.copyFrom((IMedia.SourceBox) source.readParcelable(IMedia.SourceBox.class.getClassLoader()));
            return simpleRingtone;
        }
    };
    private String artist;
    private int duration;
    private String fileName;
    private String path;
    private String title;

    /**
     * Used by the CREATOR. Duration is set only from a parcel, so the four-argument constructor
     * leaves it 0.
     */
    public SimpleRingtone() {
    }

    /**
     * A ringtone to play from path (a local file, or an address that the player streams).
     */
    public SimpleRingtone(String title, String path, String fileName, String artist) {
        this.title = title;
        this.path = path;
        this.fileName = fileName;
        this.artist = artist;
    }

    public String getArtist() {
        return this.artist;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getPath() {
        return this.path;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Matches on title and path only; artist, fileName and duration are ignored. equals is called
     * on this object's fields, so this object's title and path must be non-null, while nulls on
     * the other object just give false.
     */
    public boolean isSameRingtone(SimpleRingtone simpleRingtone) {
        if (simpleRingtone == null) {
            return false;
        }
        if (this.title.equals(simpleRingtone.title) && this.path.equals(simpleRingtone.path)) {
            return true;
        }
        return false;
    }

    /**
     * Only file name, artist and path are carried over; title and duration are not.
     */
    public KGFile toKGFile() {
        KGFile retval = new KGFile();
        retval.setFileName(this.fileName);
        retval.setArtist(this.artist);
        retval.setFilePath(this.path);
        return retval;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeString(this.fileName);
        dest.writeString(this.artist);
        dest.writeInt(this.duration);
        // Passes the caller's flags on to the nested parcelable.
        dest.writeParcelable(this.sourceBox, flags);
    }
}
