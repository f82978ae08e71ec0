/*
 * Exposure tally keyed by itemId; the stores persist id, title and offlineCount, while onlineCount
 * marks a live upload.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

public class ExposureItem {
    public int itemId;
    public String title;
    public int offlineCount;
    public int onlineCount;

    @Override
    public String toString() {
        return "[ID:" + itemId +
                ",TITLE:" + title +
                ",OFFLINE:" + offlineCount +
                ",ONLINE:" + onlineCount
                + "]";
    }
}
