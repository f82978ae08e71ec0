/*
 * Subscribes through "/Product/subscribe" with the same params as SubscribeOperation: the access
 * token, optional simno and vcode, and the normalised device model. The reply is parsed by
 * SubscribeResponseHandler. Any exception makes subscribe return null instead of a SessionInfo.
 */
package com.zaltatro.common.business.carrier;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.business.data.SessionInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

public class SubscribeProduct {
    public SessionInfo subscribe(Context context, String accessToken, String simNo, String code) {
        SessionInfo reponseData = new SessionInfo();
        SubscribeRequest req = new SubscribeRequest(accessToken, simNo, code);
        ResponseCallback respHandler = new SubscribeResponseHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            reponseData = null;
            e.printStackTrace();
        }
        return reponseData;
    }

    class SubscribeRequest extends CarrierRequest {
        SubscribeRequest(String accessToken, String simNo, String code) {
            super();
            // A null accessToken throws NullPointerException from the Hashtable, and the
            // constructor runs before the try is entered.
            params.put("access_token", accessToken);
            if (simNo != null)
                params.put("simno", simNo);
            if (!TextUtils.isEmpty(code)) {
                params.put("vcode", code);
            }
            // For example, "Pixel 7-Pro" is sent as "pixel_7_pro".
            params.put("machine", DisplayUtils.getDeviceModel().toLowerCase().replace("-", "_").replace(" ", "_"));
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getPath() {
            return "/Product/subscribe";
        }
    }
}
