// Stand-in for the carrier's (China Unicom) subscription query of a number: the carrier billing
// service can't be had, so every query answers with an empty result (no result code: not
// subscribed).
package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.common.business.unicom.entity.UnicomResult;

public class UnicomNumberRequest {

    public UnicomResult query(String sim, String phoneNumber) {
        return new UnicomResult();
    }
}
