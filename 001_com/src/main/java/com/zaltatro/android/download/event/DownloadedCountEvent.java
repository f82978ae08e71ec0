package com.zaltatro.android.download.event;

/**
 * Posted when the downloaded list changed: which list (type) and how many tasks it holds.
 */
public class DownloadedCountEvent {

    private final int type;
    private final int count;

    public DownloadedCountEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
