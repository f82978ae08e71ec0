// Stand-in for the carrier's (China Unicom) monthly-proxy banner request, which asks the carrier's
// package service for the banner of the traffic package screen. That service can't be had here, so
// the request answers with an empty, unsuccessful result and the screen keeps its default banner.
package com.zaltatro.common.business.unicom.request;

import com.zaltatro.common.business.unicom.entity.UnicomBannerResult;

public class UnicomBannerRequest {

    /** No banner can be had here: an unsuccessful result with an empty banner. */
    public UnicomBannerResult request() {
        return new UnicomBannerResult();
    }
}
