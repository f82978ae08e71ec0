package com.zaltatro.common.filemanager.downloadengine.stat;

/**
 * Counters of the NAT proxy serving other peers for one NAT type: accepted and denied connections,
 * packets routed and durations in ms. P2PStatManager keeps one per NAT type and bucket and saves it as JSON.
 */
public class NatServeStat {
    private int natType;
    private int acceptTimes;
    private int denyTimes;
    private int onlineCount;
    private int invalidRoutePkgNum;
    private int routePkgNum;
    private int duration;
    private int maxChannel;
    private long allClientDuration;
    private long allChannelDuration;

    public int getNatType() {
        return natType;
    }

    public void setNatType(int natType) {
        this.natType = natType;
    }

    public int getAcceptTimes() {
        return acceptTimes;
    }

    public void setAcceptTimes(int acceptTimes) {
        this.acceptTimes = acceptTimes;
    }

    public int getDenyTimes() {
        return denyTimes;
    }

    public void setDenyTimes(int denyTimes) {
        this.denyTimes = denyTimes;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getInvalidRoutePkgNum() {
        return invalidRoutePkgNum;
    }

    public void setInvalidRoutePkgNum(int invalidRoutePkgNum) {
        this.invalidRoutePkgNum = invalidRoutePkgNum;
    }

    public int getRoutePkgNum() {
        return routePkgNum;
    }

    public void setRoutePkgNum(int routePkgNum) {
        this.routePkgNum = routePkgNum;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMaxChannel() {
        return maxChannel;
    }

    public void setMaxChannel(int maxChannel) {
        this.maxChannel = maxChannel;
    }

    public long getAllClientDuration() {
        return allClientDuration;
    }

    public void setAllClientDuration(long allClientDuration) {
        this.allClientDuration = allClientDuration;
    }

    public long getAllChannelDuration() {
        return allChannelDuration;
    }

    public void setAllChannelDuration(long allChannelDuration) {
        this.allChannelDuration = allChannelDuration;
    }

    /**
     * Adds another stat's counts and durations to this one; the NAT type stays and the channel
     * maximum is the larger of the two.
     */
    public void merge(NatServeStat other) {
        if (other == null) {
            return;
        }
        acceptTimes += other.acceptTimes;
        denyTimes += other.denyTimes;
        onlineCount += other.onlineCount;
        invalidRoutePkgNum += other.invalidRoutePkgNum;
        routePkgNum += other.routePkgNum;
        duration += other.duration;
        allClientDuration += other.allClientDuration;
        allChannelDuration += other.allChannelDuration;
        maxChannel = Math.max(maxChannel, other.maxChannel);
    }
}
