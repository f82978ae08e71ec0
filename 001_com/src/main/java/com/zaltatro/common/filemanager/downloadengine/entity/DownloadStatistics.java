package com.zaltatro.common.filemanager.downloadengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a finished download measured: the file size in bytes and the average speed in bytes per
 * second. It travels with the download events from the service to the app's listeners.
 */
public class DownloadStatistics implements Parcelable {
    private long fileSize;
    private long avgSpeed;

    public DownloadStatistics() {
    }

    protected DownloadStatistics(Parcel in) {
        fileSize = in.readLong();
        avgSpeed = in.readLong();
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setAvgSpeed(long avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileSize);
        dest.writeLong(avgSpeed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadStatistics> CREATOR = new Creator<DownloadStatistics>() {
        @Override
        public DownloadStatistics createFromParcel(Parcel in) {
            return new DownloadStatistics(in);
        }

        @Override
        public DownloadStatistics[] newArray(int size) {
            return new DownloadStatistics[size];
        }
    };
}
