// Stand-in for the answer of the carrier's (China Unicom) monthly-proxy banner request (see
// UnicomBannerRequest): not successful, with an empty banner.
package com.zaltatro.common.business.unicom.entity;

public class UnicomBannerResult {

    private boolean success;
    private UnicomBanner banner = new UnicomBanner();

    public boolean isSuccess() {
        return success;
    }

    public UnicomBanner getBanner() {
        return banner;
    }
}
