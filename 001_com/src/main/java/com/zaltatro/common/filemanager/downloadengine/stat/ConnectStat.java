package com.zaltatro.common.filemanager.downloadengine.stat;

/**
 * Connect counters of a P2P session as ConnectStatReport sends them: the NAT type, the session's
 * duration in ms, its success, and the failures, IP lookups and connects with their durations.
 * The engine downloads over HTTP only, so it makes no IP lookups or peer connects of its own:
 * those counters stay 0. NatClientStat gives its NAT type, duration and success.
 */
public class ConnectStat {
    protected int nat;
    protected long duration;
    protected int success;
    protected int failCount;
    protected long getIpDuration;
    protected long connectDuration;
    protected int succConnectCount;
    protected int succGetIpCount;
    protected int failGetIpCount;

    public int getNat() {
        return nat;
    }

    public long getDuration() {
        return duration;
    }

    public int getSuccess() {
        return success;
    }

    public int getFailCount() {
        return failCount;
    }

    public long getGetIpDuration() {
        return getIpDuration;
    }

    public long getConnectDuration() {
        return connectDuration;
    }

    public int getSuccConnectCount() {
        return succConnectCount;
    }

    public int getSuccGetIpCount() {
        return succGetIpCount;
    }

    public int getFailGetIpCount() {
        return failGetIpCount;
    }
}
