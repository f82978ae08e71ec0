// Stand-in for the carrier's (China Unicom) monthly-proxy subscription request: carrier billing
// can't be had here, so nothing is ordered and every call answers with an empty result (no
// result code), which the screens treat as a failed request.
package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.common.business.unicom.entity.UnicomResult;

public class UnicomOpenRequest {

    /** Subscribes without the trial period: not possible here. */
    public UnicomResult openNoTry() {
        return new UnicomResult();
    }

    /** Subscribes with the trial period: not possible here. */
    public UnicomResult openTry() {
        return new UnicomResult();
    }

    /** The main screen's name for openNoTry. */
    public UnicomResult openFast() {
        return openNoTry();
    }

    /** The main screen's name for openTry. */
    public UnicomResult openTrial() {
        return openTry();
    }
}
