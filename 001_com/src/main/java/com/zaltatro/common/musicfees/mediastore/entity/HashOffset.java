package com.zaltatro.common.musicfees.mediastore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The part of a file that may be heard for free: a byte range (start..end, inclusive) of the file
 * with the given hash, and the same range in milliseconds. Read from a reply's "hash_offset"
 * object and stored in the listen-part table.
 */
public class HashOffset implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public String fileHash;
    public long start;
    public long end;
    private long startMs;
    private long endMs;

    public static HashOffset fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        HashOffset offset = new HashOffset();
        offset.fileHash = json.optString("file_hash");
        offset.start = json.optLong("start_byte");
        offset.end = json.optLong("end_byte");
        offset.startMs = json.optLong("start_ms");
        offset.endMs = json.optLong("end_ms");
        return offset;
    }

    public static HashOffset parse(JSONObject json) {
        return fromJson(json);
    }

    /** A usable offset has a time range that ends after it starts. */
    public static boolean isValid(HashOffset offset) {
        return offset != null && offset.endMs > offset.startMs;
    }

    public static boolean isInvalid(HashOffset offset) {
        return !isValid(offset);
    }

    /** Without a usable free part the whole song is played. */
    public static boolean isFullSong(HashOffset offset) {
        return isInvalid(offset);
    }

    /** The free part's start in milliseconds, 0 when there is none. */
    public static int offsetOf(HashOffset offset) {
        return isValid(offset) ? (int) offset.startMs : 0;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public long getStartByte() {
        return start;
    }

    public void setStartByte(long startByte) {
        this.start = startByte;
    }

    public long getEndByte() {
        return end;
    }

    public void setEndByte(long endByte) {
        this.end = endByte;
    }

    public long getStartMs() {
        return startMs;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public void setEndMs(long endMs) {
        this.endMs = endMs;
    }

    /** Start of the free part in milliseconds. */
    public long getStart() {
        return startMs;
    }

    /** End of the free part in milliseconds. */
    public long getEnd() {
        return endMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileHash);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeLong(startMs);
        dest.writeLong(endMs);
    }

    public static final Creator<HashOffset> CREATOR = new Creator<HashOffset>() {
        @Override
        public HashOffset createFromParcel(Parcel source) {
            HashOffset offset = new HashOffset();
            offset.fileHash = source.readString();
            offset.start = source.readLong();
            offset.end = source.readLong();
            offset.startMs = source.readLong();
            offset.endMs = source.readLong();
            return offset;
        }

        @Override
        public HashOffset[] newArray(int size) {
            return new HashOffset[size];
        }
    };

    @Override
    public String toString() {
        return "HashOffset{fileHash=" + fileHash + ", start=" + start + ", end=" + end
                + ", startMs=" + startMs + ", endMs=" + endMs + "}";
    }
}
