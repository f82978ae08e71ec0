package com.zaltatro.android.download.event;

/**
 * Posted when the downloading list changed: which list (type) and how many tasks it holds.
 */
public class DownloadCountEvent {

    private final int type;
    private final int count;

    public DownloadCountEvent(int type, int count) {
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
