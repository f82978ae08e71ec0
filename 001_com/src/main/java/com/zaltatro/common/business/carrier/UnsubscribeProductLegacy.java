/*
 * Sends the same "/Product/unSubscribe" GET as UnsubscribeProduct, with only access_token added to
 * the common params. The reply is parsed by SubscribeResponseHandler into a SessionInfo that stays
 * empty if the call throws.
 */
package com.zaltatro.common.business.carrier;

import android.content.Context;

import com.zaltatro.common.business.data.SessionInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;

public class UnsubscribeProductLegacy {
    public SessionInfo unsubscribe(Context context, String accessToken) {
        SessionInfo reponseData = new SessionInfo();
        UnsubscribeLegacyRequest req = new UnsubscribeLegacyRequest(accessToken);
        ResponseCallback respHandler = new SubscribeResponseHandler();
        try {
            // Like UnsubscribeProduct, this passes false to createWithFlag.
            RequestExecutor2.createWithFlag(false).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reponseData;
    }

    class UnsubscribeLegacyRequest extends CarrierRequest {
        UnsubscribeLegacyRequest(String accessToken) {
            super();
            // A null accessToken throws NullPointerException from the Hashtable, because the
            // constructor runs before the try.
            params.put("access_token", accessToken);
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getPath() {
            return "/Product/unSubscribe";
        }
    }
}
