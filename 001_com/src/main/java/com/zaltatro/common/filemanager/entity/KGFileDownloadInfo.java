package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the file_downloading table: where a file's download stands. A state of 1 is a
 * finished download; the temp path is where the bytes are cached until then.
 */
public class KGFileDownloadInfo implements Parcelable {

    private long fileId;
    private long downloadSize;
    private String downloadUrl;
    private int downloadState;
    private String tempPath;
    private String fileHash;
    private String musicHash;
    private String fileKey;
    private long fileSize;
    private long addTime;
    private String fileName;

    public KGFileDownloadInfo() {
    }

    protected KGFileDownloadInfo(Parcel in) {
        fileId = in.readLong();
        downloadSize = in.readLong();
        downloadUrl = in.readString();
        downloadState = in.readInt();
        tempPath = in.readString();
        fileHash = in.readString();
        musicHash = in.readString();
        fileKey = in.readString();
        fileSize = in.readLong();
        addTime = in.readLong();
        fileName = in.readString();
    }

    public static final Creator<KGFileDownloadInfo> CREATOR = new Creator<KGFileDownloadInfo>() {
        @Override
        public KGFileDownloadInfo createFromParcel(Parcel in) {
            return new KGFileDownloadInfo(in);
        }

        @Override
        public KGFileDownloadInfo[] newArray(int size) {
            return new KGFileDownloadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileId);
        dest.writeLong(downloadSize);
        dest.writeString(downloadUrl);
        dest.writeInt(downloadState);
        dest.writeString(tempPath);
        dest.writeString(fileHash);
        dest.writeString(musicHash);
        dest.writeString(fileKey);
        dest.writeLong(fileSize);
        dest.writeLong(addTime);
        dest.writeString(fileName);
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /** The bytes downloaded so far (the downloadsize column). */
    public long getDownloadedSize() {
        return downloadSize;
    }

    public long getHaveRead() {
        return downloadSize;
    }

    public long getCachedSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    /** The downloadstate column; 1 is finished. */
    public int getState() {
        return downloadState;
    }

    public int getStatus() {
        return downloadState;
    }

    public int getFileAction() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getTempPath() {
        return tempPath;
    }

    /** The temppath column: the file the download writes into. */
    public String getTmpPath() {
        return tempPath;
    }

    public String getCachePath() {
        return tempPath;
    }

    public String getFilePath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public void setCachePath(String cachePath) {
        this.tempPath = cachePath;
    }

    public String getFileHash() {
        return fileHash;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getMusicHash() {
        return musicHash;
    }

    public void setMusicHash(String musicHash) {
        this.musicHash = musicHash;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
