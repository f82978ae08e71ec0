/*
 * Exchanges a mobile number, IMSI and optional verification code for a token at
 * "/token/codeAuthToken". queryTokenAuth runs TokenAuthRequest and lets TokenAuthHandler fill an
 * AccountInfo. When returnCode is "000000" and a credential was parsed, it stores that
 * credential's password, which holds the reply's access_token, in UnicomSettings. The reply is
 * read the same way as in NetInfoAuthQuery.
 */
package com.zaltatro.common.business.carrier;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.data.AccountInfo;
import com.zaltatro.common.business.data.CredentialInfo;
import com.zaltatro.common.business.data.ExpiringToken;
import com.zaltatro.common.business.unicom.UnicomSettings;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

public class TokenAuthQuery {
    public AccountInfo queryTokenAuth(Context context, String mobile, String imsi, String code) {
        AccountInfo reponseData = new AccountInfo();
        // The constructor takes mobile, code, imsi, in a different order from queryTokenAuth. imsi
        // and mobile must be non-null for the Hashtable.
        TokenAuthRequest req = new TokenAuthRequest(mobile, code, imsi);
        ResponseCallback respHandler = new TokenAuthHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This check runs even after a failure; with an empty AccountInfo the account is null and
        // nothing is stored.
        if(reponseData.getAccount()!=null&&reponseData.getAccount().equals("000000") && reponseData.getCredential()!=null){
            UnicomSettings.getInstance().setAccessToken(reponseData.getCredential().getPassword());
        }
        return reponseData;
    }

    class TokenAuthRequest extends CarrierRequest {
        TokenAuthRequest(String mobile, String code, String imsi) {
            super();
            params.put("imsi", imsi);
            params.put("callNumber", mobile);
            if (!TextUtils.isEmpty(code)) {
                params.put("verifyCode", code);
            }
            // When DebugLog.isDebug is set, the mobile number is written to the error log.
            if (DebugLog.isDebug)
                DebugLog.e("callNumber", mobile);
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getPath() {
            return "/token/codeAuthToken";
        }
    }

    class TokenAuthHandler extends AbsResponseCallback<AccountInfo> {
        @Override
        public void getResponseData(AccountInfo result) {
            try {
                // There is no empty check here: a null or empty reply makes this throw, and the
                // exception is caught below, leaving result unchanged.
                JSONObject json = new JSONObject(responseString);
                String code = json.getString("returnCode");
                if (DebugLog.isDebug)
                    DebugLog.d(code);
                result.setAccount(code);
                result.setNickname(json.getString("description"));
                // The token block is skipped when it is missing, empty or the text "null". Inside
                // it, access_token becomes the password and callNumber the username. expires_in
                // must be present and becomes the expiry.
                if (!TextUtils.isEmpty(json.optString("token"))) {
                    String jsonStr = json.getString("token");
                    if (!TextUtils.isEmpty(jsonStr) && !jsonStr.equals("null")) {
                        JSONObject jsonToken = new JSONObject(jsonStr);
                        CredentialInfo credential = new CredentialInfo();
                        if (!TextUtils.isEmpty(jsonToken.optString("access_token"))) {
                            credential.setPassword(jsonToken.getString("access_token"));
                        }
                        if (!TextUtils.isEmpty(jsonToken.optString("callNumber"))) {
                            credential.setUsername(jsonToken.getString("callNumber"));
                        }
                        credential.setExpiresAt(jsonToken.getInt("expires_in"));
                        result.setCredential(credential);
                    }
                }
                // server may be a nested object or JSON text, and its time and sid form the
                // ExpiringToken. A missing expires_in above throws first, so this block is then
                // skipped.
                if (!TextUtils.isEmpty(json.optString("server"))) {
                    ExpiringToken token = new ExpiringToken();
                    String jsonStr = json.getString("server");
                    JSONObject server = new JSONObject(jsonStr);
                    token.setTimestamp(server.getLong("time"));
                    token.setToken(server.getString("sid"));
                    result.setToken(token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
