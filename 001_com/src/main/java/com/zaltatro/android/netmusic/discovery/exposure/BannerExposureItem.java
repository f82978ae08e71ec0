/*
 * Plain holder for one banner's exposure tally, matched by itemId; onlineCount is set to 1 when
 * the banner is sent live.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

public class BannerExposureItem {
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
