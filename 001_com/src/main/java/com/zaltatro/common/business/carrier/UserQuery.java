/*
 * Looks up the user at "/User/qryUser" and returns a SessionInfo parsed by
 * SubscribeResponseHandler, which may also save access_token and callNumber into UnicomSettings.
 * If the call throws, the SessionInfo is returned empty.
 */
package com.zaltatro.common.business.carrier;

import android.content.Context;

import com.zaltatro.common.business.data.SessionInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;

public class UserQuery {
    public SessionInfo queryUser(Context context, String accessToken, String simNo) {
        SessionInfo reponseData = new SessionInfo();
        UserQueryRequest req = new UserQueryRequest(accessToken, simNo);
        ResponseCallback respHandler = new SubscribeResponseHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reponseData;
    }

    class UserQueryRequest extends CarrierRequest {
        UserQueryRequest(String accessToken, String simNo) {
            super();
            // Both params are skipped only when null, so empty strings are still sent;
            // SubedProductQuery instead drops an empty access token.
            if (accessToken != null)
                params.put("access_token", accessToken);
            if (simNo != null)
                params.put("simno", simNo);
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getPath() {
            return "/User/qryUser";
        }
    }
}
