package com.zaltatro.common.scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a probe of an audio file found: tags (with their raw bytes, for charset detection), length,
 * bitrate, sample rate, channels, bit depth, container type and the file's kg hash. checkType is 0
 * when the probe succeeded and -1 when it failed; encrypted is 1 for the app's encrypted files.
 * Sent between processes and in intents as a Parcelable.
 */
public class AudioInfo implements Parcelable {

    private int duration;
    private String title;
    private String artist;
    private String album;
    private byte[] rawTitle;
    private byte[] rawArtist;
    private byte[] rawAlbum;
    private String genre;
    private int bitrate;
    private int sampleRate;
    private int channels;
    /** -1 until a probe reads it: a failed probe leaves it there, as the scan reads a failed probe. */
    private int bitDepth = -1;
    private int sampleFormat;
    private String format;
    private String mimeType;
    private String probeMimeType;
    private String kgHash;
    private int checkType;
    private int encrypted;
    /** The file the info was read from; set by the app side that asked for it by path. */
    private String filePath;

    public AudioInfo() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public byte[] getRawTitle() {
        return rawTitle;
    }

    public void setRawTitle(byte[] rawTitle) {
        this.rawTitle = rawTitle;
    }

    public byte[] getRawArtist() {
        return rawArtist;
    }

    public void setRawArtist(byte[] rawArtist) {
        this.rawArtist = rawArtist;
    }

    public byte[] getRawAlbum() {
        return rawAlbum;
    }

    public void setRawAlbum(byte[] rawAlbum) {
        this.rawAlbum = rawAlbum;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    /** Bits per sample. */
    public int getBitDepth() {
        return bitDepth;
    }

    public void setBitDepth(int bitDepth) {
        this.bitDepth = bitDepth;
    }

    public void setSampleFormat(int sampleFormat) {
        this.sampleFormat = sampleFormat;
    }

    /** The file type by extension, such as "flac". */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setProbeMimeType(String probeMimeType) {
        this.probeMimeType = probeMimeType;
    }

    public String getKgHash() {
        return kgHash;
    }

    public void setKgHash(String kgHash) {
        this.kgHash = kgHash;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public int getEncrypted() {
        return encrypted;
    }

    /**
     * The probe that fills this class (MediaProbe, through PlayerUtil.getAudioInfo) reports no
     * track number, so this is always 0, the value the scan passes when it has none (iso images).
     */
    public int getTrackNumber() {
        return 0;
    }

    public void setEncrypted(int encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public String toString() {
        return "AudioInfo{title=" + title + ", artist=" + artist + ", album=" + album + ", duration=" + duration
                + ", bitrate=" + bitrate + ", sampleRate=" + sampleRate + ", channels=" + channels
                + ", bitDepth=" + bitDepth + ", sampleFormat=" + sampleFormat + ", format=" + format
                + ", mimeType=" + mimeType + ", probeMimeType=" + probeMimeType + ", kgHash=" + kgHash
                + ", checkType=" + checkType + ", encrypted=" + encrypted + "}";
    }

    protected AudioInfo(Parcel in) {
        duration = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        rawTitle = in.createByteArray();
        rawArtist = in.createByteArray();
        rawAlbum = in.createByteArray();
        genre = in.readString();
        bitrate = in.readInt();
        sampleRate = in.readInt();
        channels = in.readInt();
        bitDepth = in.readInt();
        sampleFormat = in.readInt();
        format = in.readString();
        mimeType = in.readString();
        probeMimeType = in.readString();
        kgHash = in.readString();
        checkType = in.readInt();
        encrypted = in.readInt();
        filePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeByteArray(rawTitle);
        dest.writeByteArray(rawArtist);
        dest.writeByteArray(rawAlbum);
        dest.writeString(genre);
        dest.writeInt(bitrate);
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeInt(bitDepth);
        dest.writeInt(sampleFormat);
        dest.writeString(format);
        dest.writeString(mimeType);
        dest.writeString(probeMimeType);
        dest.writeString(kgHash);
        dest.writeInt(checkType);
        dest.writeInt(encrypted);
        dest.writeString(filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
