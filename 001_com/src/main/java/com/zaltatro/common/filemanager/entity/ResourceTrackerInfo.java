package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The addresses the tracker gave for a resource (an MV, say): its main and backup URLs, size,
 * batch and serial, when they were fetched and until when they hold. It is cached under the key
 * that buildKey makes from the resource's hash, extension and quality.
 */
public class ResourceTrackerInfo implements Parcelable {

    private String hash;
    private String extName;
    private int quality;
    private String url;
    private String[] backupUrls;
    private long batchId;
    private long fileSize;
    private long serial;
    private long updateNanos;
    private long expireTime;

    protected ResourceTrackerInfo(Parcel in) {
        hash = in.readString();
        extName = in.readString();
        quality = in.readInt();
        url = in.readString();
        backupUrls = in.createStringArray();
        batchId = in.readLong();
        fileSize = in.readLong();
        serial = in.readLong();
        updateNanos = in.readLong();
        expireTime = in.readLong();
    }

    public static final Creator<ResourceTrackerInfo> CREATOR = new Creator<ResourceTrackerInfo>() {
        @Override
        public ResourceTrackerInfo createFromParcel(Parcel in) {
            return new ResourceTrackerInfo(in);
        }

        @Override
        public ResourceTrackerInfo[] newArray(int size) {
            return new ResourceTrackerInfo[size];
        }
    };

    /** The hash lowercased, then the extension and quality where given. */
    public static String buildKey(String hash, String extName, int quality) {
        StringBuilder key = new StringBuilder(hash == null ? "" : hash.toLowerCase());
        if (extName != null) {
            key.append('.').append(extName);
        }
        if (quality >= 0) {
            key.append('#').append(quality);
        }
        return key.toString();
    }

    public String getKey() {
        return buildKey(hash, extName, quality);
    }

    public String getUrl() {
        return url;
    }

    public String[] getBackupUrls() {
        return backupUrls;
    }

    public long getBatchId() {
        return batchId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getSerial() {
        return serial;
    }

    public long getUpdateNanos() {
        return updateNanos;
    }

    /** Whether the addresses' expiry time (ms, 0 for none) has passed. */
    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(extName);
        dest.writeInt(quality);
        dest.writeString(url);
        dest.writeStringArray(backupUrls);
        dest.writeLong(batchId);
        dest.writeLong(fileSize);
        dest.writeLong(serial);
        dest.writeLong(updateNanos);
        dest.writeLong(expireTime);
    }
}
