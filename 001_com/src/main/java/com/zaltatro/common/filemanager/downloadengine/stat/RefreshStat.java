package com.zaltatro.common.filemanager.downloadengine.stat;

/**
 * Counters of one P2P seed refresh, filled by the download engine: NAT type, hashes refreshed and
 * found, requests (duration in ms) and the refreshed files by kind. P2PStatManager adds the number
 * of active downloads before NatStatReport sends it.
 */
public class RefreshStat {
    private int natType;
    private int hashCount;
    private int successCount;
    private int requestSuccessCount;
    private int requestCount;
    private long requestDuration;
    private int fileCount;
    private int otherCount;
    private int audioCount;
    private int mvCount;
    private int appCount;
    private int imageCount;
    private int activeCount;

    public int getNatType() {
        return natType;
    }

    public int getHashCount() {
        return hashCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getRequestSuccessCount() {
        return requestSuccessCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public long getRequestDuration() {
        return requestDuration;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getOtherCount() {
        return otherCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public int getMvCount() {
        return mvCount;
    }

    public int getAppCount() {
        return appCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    @Override
    public String toString() {
        return "RefreshStat{natType=" + natType + ", hashCount=" + hashCount + ", successCount=" + successCount
                + ", requestSuccessCount=" + requestSuccessCount + ", requestCount=" + requestCount
                + ", requestDuration=" + requestDuration + ", fileCount=" + fileCount + ", otherCount=" + otherCount
                + ", audioCount=" + audioCount + ", mvCount=" + mvCount + ", appCount=" + appCount
                + ", imageCount=" + imageCount + ", activeCount=" + activeCount + "}";
    }
}
