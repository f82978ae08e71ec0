package com.zaltatro.fanxing.main.entity;

/**
 * Posted when the count of the user's followed rooms changes: whether it was fetched, how many are
 * live and the total (both 0 when logged out or the fetch failed).
 */
public class CMyLiveRoomEvent {

    public final boolean success;
    public final int liveCount;
    public final int total;

    public CMyLiveRoomEvent(boolean success, int liveCount, int total) {
        this.success = success;
        this.liveCount = liveCount;
        this.total = total;
    }
}
