package com.zaltatro.android.mymusic.event;

/**
 * Posted when a followed singer's fan count changed, so that My Music refreshes its counts.
 */
public class FavCountEvent {

    public int count;
    private int singerId;

    public void setFansCount(long count) {
        this.count = (int) count;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }
}
