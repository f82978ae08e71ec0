package com.zaltatro.common.filemanager.downloadengine.stat;

/**
 * Counters of the P2P uploader (this device serving other peers) for one NAT type, in ms and counts.
 * P2PStatManager keeps one per NAT type and bucket, merges new ones into it and saves it as JSON.
 */
public class UploaderStat {
    private int natType;
    private int workVersion;
    private int stopDuration;
    private int startupDuration;
    private int sessionCount;
    private int acceptedSessionCount;
    private int transmittedSessionCount;
    private int deniedSessionCount;
    private int fileNotExistSessionCount;
    private int disabledSessionCount;
    private int channel1Duration;
    private int channel2Duration;
    private int channel3Duration;
    private int channelTotalDuration;
    private int uploadTotalDuration;
    private int transmitTotalDuration;
    private int uploadBlockTotal;
    private int requestBlockTotal;
    private String topHash;
    private int topHashCount;
    private int hashCount;

    public int getNatType() {
        return natType;
    }

    public void setNatType(int natType) {
        this.natType = natType;
    }

    public int getWorkVersion() {
        return workVersion;
    }

    public void setWorkVersion(int workVersion) {
        this.workVersion = workVersion;
    }

    public int getStopDuration() {
        return stopDuration;
    }

    public void setStopDuration(int stopDuration) {
        this.stopDuration = stopDuration;
    }

    public int getStartupDuration() {
        return startupDuration;
    }

    public void setStartupDuration(int startupDuration) {
        this.startupDuration = startupDuration;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public int getAcceptedSessionCount() {
        return acceptedSessionCount;
    }

    public void setAcceptedSessionCount(int acceptedSessionCount) {
        this.acceptedSessionCount = acceptedSessionCount;
    }

    public int getTransmittedSessionCount() {
        return transmittedSessionCount;
    }

    public void setTransmittedSessionCount(int transmittedSessionCount) {
        this.transmittedSessionCount = transmittedSessionCount;
    }

    public int getDeniedSessionCount() {
        return deniedSessionCount;
    }

    public void setDeniedSessionCount(int deniedSessionCount) {
        this.deniedSessionCount = deniedSessionCount;
    }

    public int getFileNotExistSessionCount() {
        return fileNotExistSessionCount;
    }

    public void setFileNotExistSessionCount(int fileNotExistSessionCount) {
        this.fileNotExistSessionCount = fileNotExistSessionCount;
    }

    public int getDisabledSessionCount() {
        return disabledSessionCount;
    }

    public void setDisabledSessionCount(int disabledSessionCount) {
        this.disabledSessionCount = disabledSessionCount;
    }

    public int getChannel1Duration() {
        return channel1Duration;
    }

    public void setChannel1Duration(int channel1Duration) {
        this.channel1Duration = channel1Duration;
    }

    public int getChannel2Duration() {
        return channel2Duration;
    }

    public void setChannel2Duration(int channel2Duration) {
        this.channel2Duration = channel2Duration;
    }

    public int getChannel3Duration() {
        return channel3Duration;
    }

    public void setChannel3Duration(int channel3Duration) {
        this.channel3Duration = channel3Duration;
    }

    public int getChannelTotalDuration() {
        return channelTotalDuration;
    }

    public void setChannelTotalDuration(int channelTotalDuration) {
        this.channelTotalDuration = channelTotalDuration;
    }

    public int getUploadTotalDuration() {
        return uploadTotalDuration;
    }

    public void setUploadTotalDuration(int uploadTotalDuration) {
        this.uploadTotalDuration = uploadTotalDuration;
    }

    public int getTransmitTotalDuration() {
        return transmitTotalDuration;
    }

    public void setTransmitTotalDuration(int transmitTotalDuration) {
        this.transmitTotalDuration = transmitTotalDuration;
    }

    public int getUploadBlockTotal() {
        return uploadBlockTotal;
    }

    public void setUploadBlockTotal(int uploadBlockTotal) {
        this.uploadBlockTotal = uploadBlockTotal;
    }

    public int getRequestBlockTotal() {
        return requestBlockTotal;
    }

    public void setRequestBlockTotal(int requestBlockTotal) {
        this.requestBlockTotal = requestBlockTotal;
    }

    public String getTopHash() {
        return topHash;
    }

    public void setTopHash(String topHash) {
        this.topHash = topHash;
    }

    public int getTopHashCount() {
        return topHashCount;
    }

    public void setTopHashCount(int topHashCount) {
        this.topHashCount = topHashCount;
    }

    public int getHashCount() {
        return hashCount;
    }

    public void setHashCount(int hashCount) {
        this.hashCount = hashCount;
    }

    /**
     * Adds another stat's counts and durations to this one. NAT type and work version stay; the top
     * hash is the one with the higher count.
     */
    public void merge(UploaderStat other) {
        if (other == null) {
            return;
        }
        stopDuration += other.stopDuration;
        startupDuration += other.startupDuration;
        sessionCount += other.sessionCount;
        acceptedSessionCount += other.acceptedSessionCount;
        transmittedSessionCount += other.transmittedSessionCount;
        deniedSessionCount += other.deniedSessionCount;
        fileNotExistSessionCount += other.fileNotExistSessionCount;
        disabledSessionCount += other.disabledSessionCount;
        channel1Duration += other.channel1Duration;
        channel2Duration += other.channel2Duration;
        channel3Duration += other.channel3Duration;
        channelTotalDuration += other.channelTotalDuration;
        uploadTotalDuration += other.uploadTotalDuration;
        transmitTotalDuration += other.transmitTotalDuration;
        uploadBlockTotal += other.uploadBlockTotal;
        requestBlockTotal += other.requestBlockTotal;
        hashCount += other.hashCount;
        if (other.topHashCount > topHashCount) {
            topHash = other.topHash;
            topHashCount = other.topHashCount;
        }
    }
}
