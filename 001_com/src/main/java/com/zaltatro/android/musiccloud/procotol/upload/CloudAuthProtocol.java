/*
 * Fetches an upload authorization for one cloud file name. requestAuthorization fills a parameter
 * table with the bucket, file name, login and device fields, signs it and hands it to AuthRequest.
 * It then runs the request synchronously through RequestExecutor2 with AuthResponseHandler as the
 * callback. The handler only keeps the raw body in setContent and parses it when
 * requestAuthorization calls getResponseData after execute returns.
 */
package com.zaltatro.android.musiccloud.procotol.upload;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.tencent.smtt.utils.Md5Utils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAuthProtocol {
    /**
     * The argument becomes the filename parameter and must not be null, because Hashtable.put
     * throws NullPointerException on a null value. A result object is always returned; after a
     * network failure or an empty body it keeps status 0 and a null authorization.
     */
    public AuthResult requestAuthorization(String str) {
        AuthResult authResult = new AuthResult();
        AuthRequest authRequest = new AuthRequest();
        AuthResponseHandler authResponseHandler = new AuthResponseHandler();
        long appId = DisplayUtils.getAppId();
        Hashtable hashtable = new Hashtable<>();
        hashtable.put("bucket", "musicclound");
        hashtable.put("filename", str);
        hashtable.put("method", "POST");
        hashtable.put("userid", UserVipHelper.getLoginUserId());
        hashtable.put("token", UserVipHelper.getLoginInfo().token);
        hashtable.put("appid", Long.valueOf(appId));
        hashtable.put("version", CodeUtils.getVersionCode(KGCommonApplication.getContext()));
        hashtable.put("clientver", DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
        // Client time is sent in whole seconds: for example, 1234567 ms becomes "1234".
        hashtable.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        hashtable.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        String deviceFingerIdDate = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        // An empty stored device id is sent as "-", so the dfid parameter is always present and
        // covered by the signature.
        if (TextUtils.isEmpty(deviceFingerIdDate)) {
            deviceFingerIdDate = "-";
        }
        hashtable.put("dfid", deviceFingerIdDate);
        hashtable.put("extranet", 1);
        hashtable.put("loginType", 1);
        // The verify code is the MD5 of the app id, the bucket name and a fixed string, joined in
        // that order.
        hashtable.put("buVerifyCode", Md5Utils.getMD5(appId + "musicclound" + "BUCKET_SECRET_PLACEHOLDER"));
        // The signature is computed over every entry put so far, so it must stay the last put; a
        // parameter added after this line would not be covered by it.
        hashtable.put("signature", RequestParamsBuilder.sign(RequestParamsBuilder.joinParams(hashtable)));
        authRequest.setParams(hashtable);
        try {
            // Exceptions are only logged, so control always reaches getResponseData and the result
            // is built from whatever the handler captured.
            RequestExecutor2.create().execute(authRequest, (ResponseCallback) authResponseHandler);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        authResponseHandler.getResponseData(authResult);
        return authResult;
    }

    public static class AuthResult extends ProtocolCallback.ProtocolResult {
        public int errorCode;
        public String authorization;
        public int status;

        public AuthResult() {
        }
    }

    private class AuthRequest extends ProtocolRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        AuthRequest() {
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.ktvCommonBssAuthorizationNew;
        }
    }

    private class AuthResponseHandler extends ProtocolCallback<AuthResult> {
        private byte[] responseBody;

        AuthResponseHandler() {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setContent(byte[] bArr) {
            // A null or empty body is ignored, which leaves responseBody null so getResponseData
            // skips parsing.
            if (bArr != null && bArr.length != 0) {
                this.responseBody = bArr;
            }
        }

        @Override
        public void getResponseData(AuthResult authResult) {
            // Fills responseCode first, so it is set even when the body is missing or cannot be
            // parsed.
            super.getResponseData(authResult);
            byte[] bArr = this.responseBody;
            if (bArr != null && bArr.length != 0) {
                String str = new String(bArr);
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    int optInt = jSONObject.optInt("status");
                    int optInt2 = jSONObject.optInt("error_code");
                    // A status of 0 is a refusal: status and error_code are copied and parsing
                    // stops. Any other status counts as success only if a data object exists; then
                    // status is forced to 1 and the authorization is taken, otherwise status stays
                    // 0. For example, {"status":2,"data":{"authorization":"x"}} yields status 1
                    // and authorization "x".
                    if (optInt == 0) {
                        authResult.status = optInt;
                        authResult.errorCode = optInt2;
                        return;
                    }
                    JSONObject optJSONObject = jSONObject.optJSONObject("data");
                    if (optJSONObject != null) {
                        String optString = optJSONObject.optString("authorization");
                        authResult.status = 1;
                        authResult.authorization = optString;
                    }
                } catch (JSONException e) {
                    // Malformed JSON also reports status 0 and leaves authorization null.
                    authResult.status = 0;
                    DebugLog.logException(e);
                }
            }
        }

        @Override
        public void onResponseBody(int code, String message, int type, byte[] data) {}

        @Override
        public void onResponseHeaders(int code, String message, int type, Header[] headers) {}
    }
}
