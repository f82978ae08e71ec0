/*
 * Requests an access token for a unikey and IMSI from "/token/netInfoAuthToken" and returns the
 * parsed AccountInfo. queryNetInfoAuth runs NetInfoAuthRequest through RequestExecutor2 and has
 * NetInfoAuthHandler copy the JSON reply into the AccountInfo. When returnCode is "000000" and a
 * credential was parsed, it then stores the credential's password, which holds the reply's
 * access_token, in UnicomSettings.
 */
package com.zaltatro.common.business.carrier;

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

public class NetInfoAuthQuery {
    public AccountInfo queryNetInfoAuth(String unikey,String imsi) {
        // This object is returned in every case. If execute throws, the handler never runs, the
        // account stays null and no token is stored.
        AccountInfo reponseData = new AccountInfo();
        // params is a Hashtable, so a null unikey or imsi throws NullPointerException here,
        // outside the try.
        NetInfoAuthRequest req = new NetInfoAuthRequest(unikey,imsi);
        ResponseCallback respHandler = new NetInfoAuthHandler();
        try {
            RequestExecutor2.createWithFlag(true).execute(req, respHandler);
            respHandler.getResponseData(reponseData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(reponseData.getAccount()!=null&&reponseData.getAccount().equals("000000") && reponseData.getCredential()!=null){
            UnicomSettings.getInstance().setAccessToken(reponseData.getCredential().getPassword());
        }
        return reponseData;
    }

    class NetInfoAuthRequest extends CarrierRequest {
        NetInfoAuthRequest(String unikey,String imsi) {
            super();
            params.put("unikey", unikey);
            params.put("IMSI", imsi);
            params.put("use", 1);
        }

        @Override
        public String getRequestModuleName() {
            return "phone number query";
        }

        @Override
        public String getPath() {
            return "/token/netInfoAuthToken";
        }
    }

    class NetInfoAuthHandler extends AbsResponseCallback<AccountInfo> {
        @Override
        public void getResponseData(AccountInfo result) {
            // A null or empty reply leaves result unchanged.
            if(TextUtils.isEmpty(responseString)){
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                String code = json.getString("returnCode");
                if (DebugLog.isDebug)
                    DebugLog.d(code);
                // returnCode goes to account and description to nickname. Both are required, so a
                // reply missing either ends parsing with result only partly set.
                result.setAccount(code);
                result.setNickname(json.getString("description"));
                // optString gives "" for a missing key, so the token block is skipped when absent;
                // the literal text "null" is also skipped before parsing.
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
                        // expires_in is required. If it is missing, getInt throws, the credential
                        // is never attached and the "server" block below is not read.
                        credential.setExpiresAt(jsonToken.getInt("expires_in"));
                        result.setCredential(credential);
                    }
                }
                // getString returns an object's text as well as a plain string, so "server" may be
                // either a nested object or JSON text. Its time and sid become the ExpiringToken.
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
