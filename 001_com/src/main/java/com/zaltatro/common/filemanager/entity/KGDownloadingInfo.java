package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class KGDownloadingInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long fileSize;
    private long jobId;
    private long fileId;
    private long speedNow;
    private int virtualProgress;
    private boolean usedUnHealthy;
    private long speedAvg;
    private String currentHost;
    private long downloadSize;
    private String fileHash;
    private String targetPath;
    private String sourceTag;
    private boolean done;
    private String queueTag;
    private long downloadedSize;
    private int status;
    private int speed;
    private int errorCode;
    private DownloadState state;
    private String fileKey;
    private long downloadId;
    private String key;
    private int progress;
    private String filePath;
    private String hash;
    private String downloadKey;
    private String fileName;
    private String path;
    private long mixId;
    private int fileType;

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState value) {
        this.state = value;
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public String getKey() {
        return key;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTaskId() {
        return jobId;
    }

    public int getProgress() {
        return progress;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getTotalSize() {
        return fileSize;
    }

    public int getSpeed() {
        return speed;
    }

    public String getQueueKey() {
        return queueTag;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getHash() {
        return hash;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStatus() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPath() {
        return path;
    }

    public int getAverageSpeed() {
        return (int) speedAvg;
    }

    public long getMixId() {
        return mixId;
    }

    public void setFileSize(long value) {
        this.fileSize = value;
    }

    public void setJobId(long value) {
        this.jobId = value;
    }

    public void setFileId(long value) {
        this.fileId = value;
    }

    public void setSpeedNow(long value) {
        this.speedNow = value;
    }

    public void setVirtualProgress(int value) {
        this.virtualProgress = value;
    }

    public boolean isUsedUnHealthy() {
        return usedUnHealthy;
    }

    public void setUsedUnHealthy(boolean value) {
        this.usedUnHealthy = value;
    }

    public void setSpeedAvg(long value) {
        this.speedAvg = value;
    }

    public void setCurrentHost(String value) {
        this.currentHost = value;
    }

    public void setDownloadSize(long value) {
        this.downloadSize = value;
    }

    public void setFileHash(String value) {
        this.fileHash = value;
    }

    public void setTargetPath(String value) {
        this.targetPath = value;
    }

    public void setSourceTag(String value) {
        this.sourceTag = value;
    }

    public void setDone(boolean value) {
        this.done = value;
    }

    public void setQueueTag(String value) {
        this.queueTag = value;
    }

    public void setDownloadedSize(long value) {
        this.downloadedSize = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setSpeed(int value) {
        this.speed = value;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    public void setFileType(int value) {
        this.fileType = value;
    }

    public KGDownloadingInfo() {
    }

    protected KGDownloadingInfo(Parcel in) {
        fileSize = in.readLong();
        jobId = in.readLong();
        fileId = in.readLong();
        speedNow = in.readLong();
        virtualProgress = in.readInt();
        usedUnHealthy = in.readInt() != 0;
        speedAvg = in.readLong();
        currentHost = in.readString();
        downloadSize = in.readLong();
        fileHash = in.readString();
        targetPath = in.readString();
        sourceTag = in.readString();
        done = in.readInt() != 0;
        queueTag = in.readString();
        downloadedSize = in.readLong();
        status = in.readInt();
        speed = in.readInt();
        errorCode = in.readInt();
        state = (DownloadState) in.readSerializable();
        fileKey = in.readString();
        downloadId = in.readLong();
        key = in.readString();
        progress = in.readInt();
        filePath = in.readString();
        hash = in.readString();
        downloadKey = in.readString();
        fileName = in.readString();
        path = in.readString();
        mixId = in.readLong();
        fileType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileSize);
        dest.writeLong(jobId);
        dest.writeLong(fileId);
        dest.writeLong(speedNow);
        dest.writeInt(virtualProgress);
        dest.writeInt(usedUnHealthy ? 1 : 0);
        dest.writeLong(speedAvg);
        dest.writeString(currentHost);
        dest.writeLong(downloadSize);
        dest.writeString(fileHash);
        dest.writeString(targetPath);
        dest.writeString(sourceTag);
        dest.writeInt(done ? 1 : 0);
        dest.writeString(queueTag);
        dest.writeLong(downloadedSize);
        dest.writeInt(status);
        dest.writeInt(speed);
        dest.writeInt(errorCode);
        dest.writeSerializable(state);
        dest.writeString(fileKey);
        dest.writeLong(downloadId);
        dest.writeString(key);
        dest.writeInt(progress);
        dest.writeString(filePath);
        dest.writeString(hash);
        dest.writeString(downloadKey);
        dest.writeString(fileName);
        dest.writeString(path);
        dest.writeLong(mixId);
        dest.writeInt(fileType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<KGDownloadingInfo> CREATOR = new Parcelable.Creator<KGDownloadingInfo>() {
        @Override
        public KGDownloadingInfo createFromParcel(Parcel in) {
            return new KGDownloadingInfo(in);
        }

        @Override
        public KGDownloadingInfo[] newArray(int size) {
            return new KGDownloadingInfo[size];
        }
    };
}
