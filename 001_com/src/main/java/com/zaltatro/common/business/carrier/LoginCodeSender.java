/*
 * Asks the server to send a login code to a mobile number through "/VerifyCode/sendLoginCode" and
 * turns the reply into a LoginCodeResult. The reply is parsed by SubscribeResponseHandler, which
 * stores returnCode as the session key, description as the user name and the "server" block as the
 * extra. The handler may also write access_token and callNumber into UnicomSettings.
 */
package com.zaltatro.common.business.carrier;

import android.content.Context;

import com.zaltatro.common.business.data.SessionInfo;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.entity.LoginCodeResult;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;

public class LoginCodeSender {
    public LoginCodeResult sendLoginCode(Context context, String mobile) {
        SessionInfo reponseData = new SessionInfo();
        LoginCodeRequest req = new LoginCodeRequest(mobile);
        ResponseCallback respHandler = new SubscribeResponseHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginCodeResult retdata = new LoginCodeResult();
        // A null session key means the call or parsing failed before returnCode was read, and an
        // empty LoginCodeResult is returned.
        if (reponseData.getSessionKey() != null) {
            retdata.setReturnCode(reponseData.getSessionKey());
            retdata.setDescription(reponseData.getUserName());
            // Only for "000000" with a server block is the server time copied and the sid written
            // to the static UnicomProxyHelper.serverSid.
            if ("000000".equals(reponseData.getSessionKey()) && reponseData.getExtra() != null) {
                retdata.setServerTime(reponseData.getExtra().getTimestamp());
                UnicomProxyHelper.serverSid = reponseData.getExtra().getToken();
            }
        }
        return retdata;
    }

    class LoginCodeRequest extends CarrierRequest {
        LoginCodeRequest(String mobile) {
            super();
            params.put("callNumber", mobile);
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getPath() {
            return "/VerifyCode/sendLoginCode";
        }
    }
}
