package com.zaltatro.android.ksmodule.protocol;

import com.zaltatro.android.ksmodule.entity.VerifyResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userCenter.protocol.BaseUserInfoRequest;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends a finished liveness check (its token and detection data) to the server for the verdict.
 * Runs on the calling thread; call it off the main thread.
 */
public class VerifyProtocol {

    public VerifyResult verify(String token, String data, int type, String extraData, String extraInfo) {
        VerifyResult result = new VerifyResult();
        VerifyRequest request = new VerifyRequest(token, data, type, extraData, extraInfo);
        VerifyResponse response = new VerifyResponse();
        try {
            RequestExecutor2.create().request(request, response);
            response.getResponseData(result);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.error("VerifyProtocol", e);
            }
        }
        return result;
    }

    private static class VerifyRequest extends BaseUserInfoRequest {
        private final String token;
        private final String data;
        private final int type;
        private final String extraData;
        private final String extraInfo;

        VerifyRequest(String token, String data, int type, String extraData, String extraInfo) {
            this.token = token;
            this.data = data;
            this.type = type;
            this.extraData = extraData;
            this.extraInfo = extraInfo;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenFaceVerifyUrl;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject params = new JSONObject();
                params.put("userid", UserVipHelper.getLoginUserId());
                params.put("clienttime", clientTime);
                params.put("token", token);
                params.put("type", type);
                params.put("data", data);
                params.put("extra_data", extraData);
                params.put("extra_info", extraInfo);
                return new StringEntity(params.toString(), "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "FaceVerify";
        }
    }

    private static class VerifyResponse implements ResponseCallback<VerifyResult> {
        private String body;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void setContent(byte[] responseBody) {
            if (responseBody != null && responseBody.length > 0) {
                body = new String(responseBody);
            }
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusMsg, int sequence, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String statusMsg, int sequence, byte[] responseBody) {
        }

        @Override
        public void getResponseData(VerifyResult result) {
            if (body == null) {
                return;
            }
            try {
                JSONObject obj = new JSONObject(body);
                result.status = obj.optInt("status", 0);
                result.code = obj.optInt("error_code", result.status == 1 ? 0 : -1);
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.error("VerifyProtocol", e);
                }
            }
        }
    }
}
