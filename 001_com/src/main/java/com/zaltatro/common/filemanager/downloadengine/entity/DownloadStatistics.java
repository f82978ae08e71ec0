package com.zaltatro.common.filemanager.downloadengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.downloadengine.DownloadMode;

/**
 * What a download run measured: the file size and the bytes fetched (bytes), the size already on
 * disk when it started, the time it took and waited for the server (ms), the average speed (bytes
 * per second), how and from where it fetched (transport, platform 1 for a CDN/HTTP fetch, url and
 * host), the source details the job handed in and, for a failed run, the server's status as sub
 * error code. It travels with the download events from the service to the app's listeners.
 */
public class DownloadStatistics implements Parcelable {
    private long fileSize;
    private long avgSpeed;
    private long downloadedSize;
    private long lastSize;
    private long downloadTime;
    private long waitTime;
    private int platform;
    private DownloadMode downloadMode = DownloadMode.DOWNLOAD_MODE_UNKNOWN;
    private boolean preload;
    private String downloadUrl;
    private String cdnInfo;
    private String sourceInfo;
    private String extraInfo;
    private int subErrorCode;

    public DownloadStatistics() {
    }

    protected DownloadStatistics(Parcel in) {
        fileSize = in.readLong();
        avgSpeed = in.readLong();
        downloadedSize = in.readLong();
        lastSize = in.readLong();
        downloadTime = in.readLong();
        waitTime = in.readLong();
        platform = in.readInt();
        downloadMode = DownloadMode.values()[in.readInt()];
        preload = in.readInt() != 0;
        downloadUrl = in.readString();
        cdnInfo = in.readString();
        sourceInfo = in.readString();
        extraInfo = in.readString();
        subErrorCode = in.readInt();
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

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getLastSize() {
        return lastSize;
    }

    /** The bytes fetched and the bytes that were on disk when the run started. */
    public void setSizes(long downloadedSize, long lastSize) {
        this.downloadedSize = downloadedSize;
        this.lastSize = lastSize;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public long getWaitTime() {
        return waitTime;
    }

    /** How long the run took and how long of it went to waiting for the server's answer. */
    public void setTimes(long downloadTime, long waitTime) {
        this.downloadTime = downloadTime;
        this.waitTime = waitTime;
    }

    public int getPlatform() {
        return platform;
    }

    public DownloadMode getDownloadMode() {
        return downloadMode;
    }

    /** The transport the run used and its platform number (1 CDN/HTTP, 2 P2P). */
    public void setTransport(DownloadMode downloadMode, int platform) {
        this.downloadMode = downloadMode;
        this.platform = platform;
    }

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getCdnInfo() {
        return cdnInfo;
    }

    /** The url fetched and its host. */
    public void setSource(String downloadUrl, String cdnInfo) {
        this.downloadUrl = downloadUrl;
        this.cdnInfo = cdnInfo;
    }

    public String getSourceInfo() {
        return sourceInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setInfo(String sourceInfo, String extraInfo) {
        this.sourceInfo = sourceInfo;
        this.extraInfo = extraInfo;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public void setSubErrorCode(int subErrorCode) {
        this.subErrorCode = subErrorCode;
    }

    /** The engine fetches over HTTP only (it has no P2P transport), so there are no P2P statistics. */
    public P2PStatistics getP2PStatistics() {
        return null;
    }

    /**
     * The P2P stream the run fetched over; -1, the value the APM record gives a run without one,
     * since the engine fetches over HTTP only.
     */
    public long getStreamId() {
        return -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileSize);
        dest.writeLong(avgSpeed);
        dest.writeLong(downloadedSize);
        dest.writeLong(lastSize);
        dest.writeLong(downloadTime);
        dest.writeLong(waitTime);
        dest.writeInt(platform);
        dest.writeInt(downloadMode.ordinal());
        dest.writeInt(preload ? 1 : 0);
        dest.writeString(downloadUrl);
        dest.writeString(cdnInfo);
        dest.writeString(sourceInfo);
        dest.writeString(extraInfo);
        dest.writeInt(subErrorCode);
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
