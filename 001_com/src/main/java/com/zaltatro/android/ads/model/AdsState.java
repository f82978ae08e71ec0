/*
 * Tracks the outcome of an ad-status request: status and adId decide validity, failed marks parse
 * errors, and reporter carries the network task info that error codes are written to.
 */
package com.zaltatro.android.ads.model;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class AdsState {
    public int status;
    public int adId;
    public boolean failed;
    public NetTaskInfo reporter;

    //广告有效
    public boolean isValid() {
        return status == 1 && adId != -1;
    }

    public boolean isValidFor(AdsEntity entity) {
        return isValid() && entity != null;
    }

    public void reset() {
        status = 0;
        adId = 0;
    }

    //广告无效
    public void invalidate() {
        status = -1;
        adId = -1;
    }

    public void reportError(AdsEntity entity) {
        // Checked first, so status 1 with adId 0 reports 2001 even when the entity is also null.
        if (status == 1 && adId == 0) {
            reporter.setDetail(String.valueOf(2001));
            reporter.setCode("E5");
            return;
        }

        if (isValid() && entity == null) {
            reporter.setDetail(String.valueOf(2002));
            reporter.setCode("E5");
            return;
        }
    }
}
