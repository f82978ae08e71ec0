/*
 * Reports keyword search outcomes to ApmForegroundModel under a code the caller passes in.
 * reportEvent begins the record and reportResult adds business params and finishes it, so the two
 * are paired by the same code.
 */
package com.zaltatro.android.netmusic.search.stat;

import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.framework.netmusic.search.NetRecordSource;

public class KeywordStatReporter {

    public static void reportEvent(String code) {
        ApmForegroundModel.getInstance().begin(code);
    }

    public static void reportResult(String code, NetRecordSource source, boolean finished) {
        // A null source returns before finish, leaving a begun record open.
        if (source == null) {
            return;
        }

        if (!source.isFromCache()) {
            // A reply that did not come from cache always reports state 0 here, with te and fs
            // copied from the net record when there is one.
            ApmForegroundModel.getInstance().addBusinessParam(code, "state", String.valueOf(0));

            if (source.getNetRecord() != null) {
                ApmForegroundModel.getInstance().addBusinessParam(code, "te", source.getNetRecord().getCode());
                ApmForegroundModel.getInstance().addBusinessParam(code, "fs", source.getNetRecord().getDetail());
            }
            // Only code "41008" carries para: 1 when finished and 0 otherwise.
            if ("41008".equals(code)) {
                ApmForegroundModel.getInstance().addBusinessParam(code, "para", finished ? "1" : "0");
            }
            ApmForegroundModel.getInstance().addBusinessParam(code, "position", "01");
            ApmForegroundModel.getInstance().finish(code);
        } else {
            // A cached reply that isReported counts as a failure with E5 and 100008; any other
            // cached reply reports state 1 with no position.
            if (source.isReported()) {
                ApmForegroundModel.getInstance().addBusinessParam(code, "te", "E5");
                ApmForegroundModel.getInstance().addBusinessParam(code, "fs", "100008");
                ApmForegroundModel.getInstance().addBusinessParam(code, "position", "01");
                ApmForegroundModel.getInstance().addBusinessParam(code, "state", String.valueOf(0));
            } else {
                ApmForegroundModel.getInstance().addBusinessParam(code, "state", String.valueOf(1));
            }
            if ("41008".equals(code)) {
                ApmForegroundModel.getInstance().addBusinessParam(code, "para", finished ? "1" : "0");
            }
            ApmForegroundModel.getInstance().finish(code);
        }
    }

}
