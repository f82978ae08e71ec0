package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.unicom.entity.UnicomQueryResult;
import com.zaltatro.common.network.RequestExecutor2;

import org.json.JSONObject;

/**
 * Asks the unicom module for the phone number of a SIM, which the carrier's network can tell over
 * mobile data. The reply is {"returnCode", "callNumber"}.
 */
public class UnicomNumberFetcher extends UnicomBaseRequest {

    /** Never returns null: a failed request or parse leaves the result code empty. */
    public UnicomQueryResult fetch(String sim) {
        params.put("c", "User");
        params.put("a", "getNumber");
        params.put("imsi", sim == null ? "" : sim);
        UnicomQueryResult result = new UnicomQueryResult();
        NumberResponseHandler handler = new NumberResponseHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(this, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getTag() {
        return "unicom number";
    }

    static class NumberResponseHandler extends AbsResponseCallback<UnicomQueryResult> {
        @Override
        public void getResponseData(UnicomQueryResult result) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                result.setResultCode(root.optString("returnCode"));
                result.setPhoneNumber(root.optString("callNumber"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
