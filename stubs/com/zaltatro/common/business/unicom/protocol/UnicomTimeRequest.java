// Stand-in for the carrier's (China Unicom) subscription-time query: the carrier's billing
// server can't be had here, so the answer is an empty result (no result code), which the
// open/close screen shows as a network error.
package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.common.business.unicom.entity.UnicomResult;

public class UnicomTimeRequest {

    public UnicomResult request(String phoneNumber) {
        return new UnicomResult();
    }
}
