package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.unicom.entity.UnicomResult;
import com.zaltatro.common.network.RequestExecutor2;

import org.json.JSONObject;

/**
 * Asks the unicom module for the free-flow subscription of a number (or SIM). The reply is
 * {"returnCode", "status", "phone", "subtime", "unsubtime", "curtime", "lefttime", "restricted", "olduser"},
 * times in seconds.
 */
public class UnicomStatusRequest extends UnicomBaseRequest {

    /**
     * Never returns null: a failed request or parse leaves the result code empty.
     * isEnable is handed to the request executor.
     */
    public UnicomResult request(String number, boolean isEnable) {
        params.put("c", "User");
        params.put("a", "getStatus");
        params.put("callNumber", number == null ? "" : number);
        UnicomResult result = new UnicomResult();
        StatusResponseHandler handler = new StatusResponseHandler();
        try {
            RequestExecutor2.createWithFlag(isEnable).execute(this, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getTag() {
        return "unicom status";
    }

    static class StatusResponseHandler extends AbsResponseCallback<UnicomResult> {
        @Override
        public void getResponseData(UnicomResult result) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                result.setResultCode(root.optString("returnCode"));
                result.setSuccess("000000".equals(result.getResultCode()));
                result.setStatus(root.optInt("status"));
                result.setPhoneNumber(root.optString("phone"));
                result.setSubTime(root.optLong("subtime") * 1000);
                result.setUnsubTime(root.optLong("unsubtime") * 1000);
                result.setCurrentTime(root.optLong("curtime") * 1000);
                result.setLeftTime(root.optLong("lefttime") * 1000);
                result.setRestricted(root.optInt("restricted") == 1);
                result.setOldUser(root.optInt("olduser") == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
