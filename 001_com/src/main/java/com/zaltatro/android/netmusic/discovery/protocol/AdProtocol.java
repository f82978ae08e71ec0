package com.zaltatro.android.netmusic.discovery.protocol;

/**
 * The ad that a playlist page shows in its header.
 */
public class AdProtocol {

    /**
     * One header ad: adId (0 or less: no exposure is reported), its title, the image shown, the
     * page a tap opens, and showType (1 shows a countdown instead of the fixed tag).
     */
    public static class AdInfo {
        public int adId;
        public String title;
        public String imageUrl;
        public String linkUrl;
        public int showType;
    }
}
