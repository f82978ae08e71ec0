package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.network.RequestExecutor2;

/**
 * Asks the unicom module for the monthly-package order of a number: the soft SIM's period id and
 * the SIM go with it. The reply has the fields of the status query (UnicomStatusRequest).
 */
public class UnicomOrderRequest extends UnicomBaseRequest {

    /** Never returns null: a failed request or parse leaves the result code empty. */
    public UnicomResult request(String number, String softSimNumber, String sim) {
        params.put("c", "User");
        params.put("a", "getOrder");
        params.put("callNumber", number == null ? "" : number);
        params.put("softSim", softSimNumber == null ? "" : softSimNumber);
        params.put("sim", sim == null ? "" : sim);
        UnicomResult result = new UnicomResult();
        UnicomStatusRequest.StatusResponseHandler handler = new UnicomStatusRequest.StatusResponseHandler();
        try {
            RequestExecutor2.create().execute(this, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getTag() {
        return "unicom order";
    }
}
