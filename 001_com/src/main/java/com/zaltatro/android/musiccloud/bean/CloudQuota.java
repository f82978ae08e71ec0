/*
 * Quota snapshot whose setters mostly store the value in a field and also forward it to the
 * MusicCloudManager singleton. setUserType and setType0Size to setType2Size forward only and store
 * nothing here. Several setters share one manager target, so the call that runs last decides what
 * the manager holds. Only version and size have getters; the other fields are read only by
 * toString.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.musiccloud.MusicCloudManager;

/**
 * Quota snapshot. Every setter also saves the value through MusicCloudManager, so each assignment
 * is written through at once. The add-file and add-songs replies fill the used size, the capacity
 * type and the type_0 and type_1 capacities through setCacheTime, setQuality, setExpireTime and
 * setLastSyncTime, so those save under those meanings.
 */
public class CloudQuota {

    private int version;
    private int size;
    private long max;
    private long available;
    private long limit;
    private long maxDuration;

    private long minDuration;

    private int quality;

    private long expireTime;

    private long lastSyncTime;

    private long cacheTime;

    private long uploadLimit;

    private long usedSize;


    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
        // Each setter runs the manager call right after the assignment, so the field and the
        // manager get the same value.
        MusicCloudManager.getInstance().saveVersion(version);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        MusicCloudManager.getInstance().setCloudSongCount(size);
    }

    /**
     * max has no getter; the manager keeps it through setTotalSpace, and the field appears only in
     * toString.
     */
    public void setMax(long max) {
        this.max = max;
        MusicCloudManager.getInstance().setTotalSpace(max);
    }

    public void setAvailable(long available) {
        this.available = available;
        MusicCloudManager.getInstance().setRemainingSpace(available);
    }

    /**
     * setQuality and setUserType both feed setCapacityType, so whichever runs later decides the
     * capacity type the manager holds.
     */
    public void setQuality(int quality) {
        this.quality = quality;
        MusicCloudManager.getInstance().setCapacityType(quality);
    }

    /**
     * Shares setNormalCapacity with setType0Size; the later of the two calls wins.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        MusicCloudManager.getInstance().setNormalCapacity(expireTime);
    }

    /**
     * Shares setVipCapacity with setType1Size; the later of the two calls wins.
     */
    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        MusicCloudManager.getInstance().setVipCapacity(lastSyncTime);
    }

    /**
     * setUsedSize and setCacheTime both feed setUsedSpace; e.g. setUsedSize(100) followed by
     * setCacheTime(40) leaves 40 with the manager.
     */
    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
        MusicCloudManager.getInstance().setUsedSpace(usedSize);
    }

    /**
     * setUploadLimit and setLimit both feed setMaxFileSize; e.g. setLimit(10) then
     * setUploadLimit(20) leaves 20 with the manager.
     */
    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        MusicCloudManager.getInstance().setMaxFileSize(uploadLimit);
    }

    @Override
    public String toString() {
        // Reports only version, size, max, available, maxDuration and minDuration; quality, the
        // times, the limits and usedSize are left out.
        return "ver : " + version + "  size: " + size + " max : " + max + " avail : " + available + " maxDur : " + maxDuration + " minDur : " + minDuration;
    }

    public void setLimit(long limit) {
        this.limit = limit;
        MusicCloudManager.getInstance().setMaxFileSize(limit);
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
        MusicCloudManager.getInstance().saveMaxDuration(maxDuration);
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
        MusicCloudManager.getInstance().saveMinDuration(minDuration);
    }

    /** The user's cloud capacity type: 0 normal, 1 VIP, 2 super VIP. */
    public void setUserType(int userType) {
        // Forwards only and keeps no field, so this object's own state does not change.
        MusicCloudManager.getInstance().setCapacityType(userType);
    }

    public void setType0Size(long size) {
        MusicCloudManager.getInstance().setNormalCapacity(size);
    }

    public void setType1Size(long size) {
        MusicCloudManager.getInstance().setVipCapacity(size);
    }

    public void setType2Size(long size) {
        MusicCloudManager.getInstance().setSuperVipCapacity(size);
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        MusicCloudManager.getInstance().setUsedSpace(cacheTime);
    }
}
