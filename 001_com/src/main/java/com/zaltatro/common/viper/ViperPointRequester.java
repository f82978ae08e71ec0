/*
 * Sends one synchronous POST, configured by ListenConfigKeys.listenHifiPointAddByShare and
 * carrying the user's id and token, then turns the JSON reply into a ViperPointResult.
 * requestPoints builds the request and runs it through RequestExecutor2. The handler receives the
 * body through setContent, and requestPoints then has the handler fill the result. A failure
 * leaves the result with its defaults, so callers see success false.
 */
package com.zaltatro.common.viper;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

class ViperPointRequester {

    ViperPointResult requestPoints(){
        ViperPointResult result = new ViperPointResult();
        ProtocolRequest request = new ViperPointRequest();
        ResponseCallback<ViperPointResult> handler = new ViperPointResponseHandler();
        try {
            RequestExecutor2.create().execute(request,handler);
            // Runs after execute returns; if no body was stored, the result is left untouched.
            handler.getResponseData(result);
        } catch (Exception e) {
            // A failed request or parse still returns a non-null result, with success left at
            // false unless the parse had already set it.
            e.printStackTrace();
        }
        return result;
    }

    private class ViperPointRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenHifiPointAddByShare;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            // No query string; every parameter goes in the POST body.
            return "";
        }

        @Override
        public String getRequestModuleName() {
            return "ViperPointAddByShareProtocol";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity entity = null;
            try {
                // The app id is read from config as text; only UnsupportedEncodingException is
                // caught below, so a non-numeric value throws out of this method.
                int appid = Integer.parseInt(ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid));
                String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
                int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
                // Seconds, not milliseconds: 12345678 ms becomes "12345".
                String timestamp = String.valueOf(System.currentTimeMillis()/1000);
                String userid = String.valueOf(UserVipHelper.getLoginUserId());
                String token = UserVipHelper.getTokenOrCloud();

                Hashtable<String, Object> param = new Hashtable<String, Object>();
                param.put("appid", appid);
                param.put("mid", mid);
                param.put("clientver", clientver);
                param.put("timestamp",timestamp);
                param.put("userid", userid);
                param.put("token", token);

                // RequestBodyEncoder turns the six parameters into the body, declared below as
                // UTF-8 form data. Hashtable rejects null values, so a null mid or token throws
                // NullPointerException at put.
                String signatureParams = RequestBodyEncoder.encode(param);
                entity = new StringEntity(signatureParams, "utf-8");
                entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            } catch (UnsupportedEncodingException e) {
                // On this failure entity stays null and null is returned.
                e.printStackTrace();
            }
            return entity;
        }
    }


    private class ViperPointResponseHandler implements ResponseCallback<ViperPointResult> {

        private String responseBody;

        @Override
        public void setContent(byte[] responseBody) {
            // Null or empty bodies are ignored, leaving responseBody null so getResponseData does
            // nothing.
            if(responseBody!=null && responseBody.length>0){
                try {
                    this.responseBody = new String(responseBody,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResponseBody(int jsonStatus, String jsonResult, int httpStatusCode, byte[] responseBody) {

        }

        @Override
        public void onResponseHeaders(int statusCode, String statusMessage, int paramInt, Header[] headers) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(ViperPointResult result) {
            // Example: {"status":1,"error_code":0,"data":{"points":5}} gives success true, status
            // 1, error code 0 and points 5.
            if(result!=null && !TextUtils.isEmpty(responseBody)){
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if(DebugLog.isLoggable()){
                        DebugLog.debug("ViperPointAddByShareProtocol", "jsonObj:" + jsonObject);
                    }
                    // optInt yields 0 for a missing or non-numeric status, so only status 1 counts
                    // as success.
                    if(1 != jsonObject.optInt("status")){
                        result.setSuccess(false);
                    }else{
                        result.setSuccess(true);
                    }
                    // getInt throws when status or error_code is missing, and the catch then
                    // replaces an earlier success with false. Points are set only when a data
                    // object is present, with 0 when it lacks points.
                    result.setStatus(jsonObject.getInt("status"));
                    result.setErrorCode(jsonObject.getInt("error_code"));
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        result.setPoints(dataObj.optInt("points", 0));
                    }
                } catch (Exception e) {
                    result.setSuccess(false);
                    e.printStackTrace();
                }
            }
        }
    }


}
