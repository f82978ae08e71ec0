package com.zaltatro.fanxing.navigation;

/**
 * The count of the user's followed rooms as the server gives it: how many are live now and the
 * total.
 */
public class SMyLiveRoomCount {

    private int liveCount;
    private int total;

    public int getLiveCount() {
        return liveCount;
    }

    public int getTotal() {
        return total;
    }
}
