/*
 * Queries "/Product/qrySubedProduct" and returns a SessionInfo filled by SubscribeResponseHandler,
 * whose product fields end up in getDetail(). An exception leaves the SessionInfo empty rather
 * than null.
 */
package com.zaltatro.common.business.carrier;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.business.data.SessionInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;

public class SubedProductQuery {
    public SessionInfo querySubedProducts(Context context, String accessToken, String simNo) {
        SessionInfo reponseData = new SessionInfo();
        SubedProductRequest req = new SubedProductRequest(accessToken, simNo);
        ResponseCallback respHandler = new SubscribeResponseHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reponseData;
    }

    class SubedProductRequest extends CarrierRequest {
        SubedProductRequest(String accessToken, String simNo) {
            super();
            // access_token is left out when null or empty. simno is left out only when null, so an
            // empty simno is still sent.
            if (!TextUtils.isEmpty(accessToken)) {
                params.put("access_token", accessToken);
            }
            if (simNo != null)
                params.put("simno", simNo);
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getPath() {
            return "/Product/qrySubedProduct";
        }
    }
}
