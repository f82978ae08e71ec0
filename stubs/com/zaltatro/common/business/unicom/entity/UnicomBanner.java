// Stand-in for the banner that the carrier's (China Unicom) monthly-proxy banner request hands back
// (see UnicomBannerRequest): no image.
package com.zaltatro.common.business.unicom.entity;

public class UnicomBanner {

    private String imageUrl = "";

    /** The banner image's address, "" when there is none. */
    public String getImageUrl() {
        return imageUrl;
    }
}
