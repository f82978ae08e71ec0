package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * What a P2P download run measured; a run that took the file from peers only is marked pure P2P (2).
 * The engine has no P2P transport, so only the platform, the run's time and its source/CDN info that
 * {@link #create} takes from the download's own statistics are filled; the peer figures stay 0, the
 * default values that DownloadStatisticsListener reports for an empty instance.
 */
public class P2PStatistics {
    private int pureP2P;
    private int p2pPlatform;
    private int peerCount;
    private int connectedPeerCount;
    private int p2pDownloadSize;
    private int cdnDownloadSize;
    private int uploadSize;
    private int p2pSpeed;
    private int cdnSpeed;
    private int p2pTime;
    private int cdnTime;
    private int natType;
    private int trackerTime;
    private int firstPeerTime;
    private int seedCount;
    private int failPeerCount;
    private int cacheHitSize;
    private int startTime;
    private int endTime;
    private int sourceCount;
    private int retryCount;
    private int version;
    private String sourceInfo;
    private String cdnInfo;

    /** Built from a download's own fields (platform, time in ms, source and CDN info). */
    public static P2PStatistics create(int platform, int time, String sourceInfo, String cdnInfo) {
        P2PStatistics stats = new P2PStatistics();
        stats.p2pPlatform = platform;
        stats.p2pTime = time;
        stats.sourceInfo = sourceInfo;
        stats.cdnInfo = cdnInfo;
        return stats;
    }

    public void setPureP2P(int pureP2P) {
        this.pureP2P = pureP2P;
    }

    public void setP2pPlatform(int p2pPlatform) {
        this.p2pPlatform = p2pPlatform;
    }

    public int getP2pPlatform() {
        return p2pPlatform;
    }

    public int getPeerCount() {
        return peerCount;
    }

    public int getConnectedPeerCount() {
        return connectedPeerCount;
    }

    public int getP2pDownloadSize() {
        return p2pDownloadSize;
    }

    public int getCdnDownloadSize() {
        return cdnDownloadSize;
    }

    public int getUploadSize() {
        return uploadSize;
    }

    public int getP2pSpeed() {
        return p2pSpeed;
    }

    public int getCdnSpeed() {
        return cdnSpeed;
    }

    public int getP2pTime() {
        return p2pTime;
    }

    public int getCdnTime() {
        return cdnTime;
    }

    public int getNatType() {
        return natType;
    }

    public int getTrackerTime() {
        return trackerTime;
    }

    public int getFirstPeerTime() {
        return firstPeerTime;
    }

    public int getSeedCount() {
        return seedCount;
    }

    public int getFailPeerCount() {
        return failPeerCount;
    }

    public int getCacheHitSize() {
        return cacheHitSize;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getSourceCount() {
        return sourceCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getVersion() {
        return version;
    }
}
