/*
 * Template for product endpoints that take an access token, an optional SIM number and an optional
 * code. Subclasses supply only getProductPath. queryProduct sends the request and parses the reply
 * into a SessionInfo with SubscribeResponseHandler.
 */
package com.zaltatro.common.business.carrier;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.business.data.SessionInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

public abstract class ProductOperation {
    public SessionInfo queryProduct(Context context, String accessToken, String simNo, String code) {
        SessionInfo reponseData = new SessionInfo();
        ProductOperationRequest req = new ProductOperationRequest(accessToken, simNo, code);
        ResponseCallback respHandler = new SubscribeResponseHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            // An exception here makes the method return null, unlike an empty reply, which yields
            // an empty SessionInfo, so callers must check for null.
            reponseData = null;
            e.printStackTrace();
        }
        return reponseData;
    }

    protected abstract String getProductPath();

    class ProductOperationRequest extends CarrierRequest {
        ProductOperationRequest(String accessToken, String simNo, String code) {
            super();
            // accessToken must be non-null because params is a Hashtable. simNo is skipped when
            // null, and code when null or empty.
            params.put("access_token", accessToken);
            if (simNo != null)
                params.put("simno", simNo);
            if (!TextUtils.isEmpty(code)) {
                params.put("vcode", code);
            }
            // The device model is lowercased and "-" and " " become "_"; for example, "SM-G960F
            // Plus" becomes "sm_g960f_plus".
            params.put("machine", DisplayUtils.getDeviceModel().toLowerCase().replace("-", "_").replace(" ", "_"));
        }

        @Override
        public String getPath() {
            return getProductPath();
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }
    }
}
