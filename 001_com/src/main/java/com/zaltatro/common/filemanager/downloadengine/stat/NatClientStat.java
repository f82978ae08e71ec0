package com.zaltatro.common.filemanager.downloadengine.stat;

/**
 * Counters of one NAT proxy client session: sessions, invalid replies, clients, packets and retries,
 * durations in ms. A success or over value of 1 ends the session.
 */
public class NatClientStat extends ConnectStat {
    private int natType;
    private int sessionCount;
    private int successCount;
    private int overCount;
    private int invalidCount;
    private int clientCount;
    private long totalDuration;
    private long channelDuration;
    private int packetCount;
    private int retryCount;

    public int getNatType() {
        return natType;
    }

    public void setNatType(int natType) {
        this.natType = natType;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getOverCount() {
        return overCount;
    }

    public void setOverCount(int overCount) {
        this.overCount = overCount;
    }

    public int getInvalidCount() {
        return invalidCount;
    }

    public void setInvalidCount(int invalidCount) {
        this.invalidCount = invalidCount;
    }

    public int getClientCount() {
        return clientCount;
    }

    public void setClientCount(int clientCount) {
        this.clientCount = clientCount;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getChannelDuration() {
        return channelDuration;
    }

    public void setChannelDuration(long channelDuration) {
        this.channelDuration = channelDuration;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(int packetCount) {
        this.packetCount = packetCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** The connect report's NAT type. */
    @Override
    public int getNat() {
        return natType;
    }

    /** The connect report's duration: the session's total. */
    @Override
    public long getDuration() {
        return totalDuration;
    }

    /** The connect report's success: the session's success value. */
    @Override
    public int getSuccess() {
        return successCount;
    }

    /** Whether any of the session's counters holds a value. */
    public boolean hasCount() {
        return sessionCount > 0 || invalidCount > 0 || clientCount > 0 || packetCount > 0 || retryCount > 0
                || totalDuration > 0 || channelDuration > 0;
    }
}
