package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.io.Serializable;

/**
 * Where a song stands in the user's music cloud: its cloud file, hash, size and quality.
 */
public class MusicCloudInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long cloudId;
    private long fileId;
    private long audioId;
    private long mixId;
    private String hash;
    private String cloudPath;
    private String fileName;
    private String cloudFileName;
    private String cloudMark;
    private long fileSize;
    private long duration;
    private int quality;
    private int qualityCode;
    private String url;
    private String sourceId;
    private long uploadTime;
    private String artist;
    private int fileType;
    private String fileKey;
    private String extName;
    private String feeAlbumId;
    private String localPath;
    private long kvId;
    private int cloudBitrate;

    public MusicCloudInfo() {
    }

    protected MusicCloudInfo(Parcel in) {
        cloudId = in.readLong();
        fileId = in.readLong();
        audioId = in.readLong();
        mixId = in.readLong();
        hash = in.readString();
        cloudPath = in.readString();
        fileName = in.readString();
        cloudFileName = in.readString();
        cloudMark = in.readString();
        fileSize = in.readLong();
        duration = in.readLong();
        quality = in.readInt();
        qualityCode = in.readInt();
        url = in.readString();
        sourceId = in.readString();
        uploadTime = in.readLong();
        artist = in.readString();
        fileType = in.readInt();
        fileKey = in.readString();
        extName = in.readString();
        feeAlbumId = in.readString();
        localPath = in.readString();
        kvId = in.readLong();
        cloudBitrate = in.readInt();
    }

    public void setCloudId(long value) {
        this.cloudId = value;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setAudioId(long value) {
        this.audioId = value;
    }

    public void setMixId(long value) {
        this.mixId = value;
    }

    public void setHash(String value) {
        this.hash = value;
    }

    public void setCloudPath(String value) {
        this.cloudPath = value;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setCloudFileName(String value) {
        this.cloudFileName = value;
    }

    public void setCloudMark(String value) {
        this.cloudMark = value;
    }

    public void setFileSize(long value) {
        this.fileSize = value;
    }

    public void setSize(long value) {
        this.fileSize = value;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    public void setQuality(int value) {
        this.quality = value;
    }

    public void setQualityCode(int value) {
        this.qualityCode = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void setSourceId(String value) {
        this.sourceId = value;
    }

    public void setKvId(long value) {
        this.kvId = value;
    }

    public long getId() {
        return cloudId;
    }

    public long getCloudFileId() {
        return cloudId;
    }

    public long getMixId() {
        return mixId;
    }

    public String getHash() {
        return hash;
    }

    public String getCloudHash() {
        return hash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getCloudFileSize() {
        return fileSize;
    }

    public int getQuality() {
        return quality;
    }

    public String getName() {
        return cloudFileName;
    }

    public String getArtist() {
        return artist;
    }

    public int getFileType() {
        return fileType;
    }

    public String getKey() {
        return fileKey;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getCloudKey() {
        return fileKey;
    }

    public String getCloudUrl() {
        return url;
    }

    public String getExtName() {
        return extName;
    }

    public String getFeeAlbumId() {
        return feeAlbumId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getKvId() {
        return kvId;
    }

    public int getCloudBitrate() {
        return cloudBitrate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cloudId);
        dest.writeLong(fileId);
        dest.writeLong(audioId);
        dest.writeLong(mixId);
        dest.writeString(hash);
        dest.writeString(cloudPath);
        dest.writeString(fileName);
        dest.writeString(cloudFileName);
        dest.writeString(cloudMark);
        dest.writeLong(fileSize);
        dest.writeLong(duration);
        dest.writeInt(quality);
        dest.writeInt(qualityCode);
        dest.writeString(url);
        dest.writeString(sourceId);
        dest.writeLong(uploadTime);
        dest.writeString(artist);
        dest.writeInt(fileType);
        dest.writeString(fileKey);
        dest.writeString(extName);
        dest.writeString(feeAlbumId);
        dest.writeString(localPath);
        dest.writeLong(kvId);
        dest.writeInt(cloudBitrate);
    }

    public static final Parcelable.Creator<MusicCloudInfo> CREATOR = new Parcelable.Creator<MusicCloudInfo>() {
        @Override
        public MusicCloudInfo createFromParcel(Parcel in) {
            return new MusicCloudInfo(in);
        }

        @Override
        public MusicCloudInfo[] newArray(int size) {
            return new MusicCloudInfo[size];
        }
    };
}
