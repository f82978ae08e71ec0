/*
 * Reports the current login to a member service. requestInfo posts a form-encoded body that
 * ViperLoginInfoProtocol builds from config, the logged-in user and settings. ViperLoginInfoParser
 * then turns the JSON reply into a ViperLoginInfoResult. The parser keeps the raw body it receives
 * in setContent and reads it only when getResponseData is called, so that call must come after
 * execute. Any exception in requestInfo is printed, and the result is returned with success false.
 */
package com.zaltatro.common.useraccount.login;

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
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ViperLoginInfoRequester {

    public ViperLoginInfoResult requestInfo() {
        ViperLoginInfoResult responseResult = new ViperLoginInfoResult();
        ViperLoginInfoProtocol requestProtocol = new ViperLoginInfoProtocol();
        ResponseCallback<ViperLoginInfoResult> responseCallback = new ViperLoginInfoParser();

        try {
            RequestExecutor2.create().execute(requestProtocol, responseCallback);
            // This line is skipped when execute throws, so success stays false.
            responseCallback.getResponseData(responseResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseResult;
    }

    private class ViperLoginInfoProtocol extends ProtocolRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity httpEntity = null;
            try {
                // parseInt throws NumberFormatException for a missing or non-numeric app id; only
                // UnsupportedEncodingException is caught below, so that exception leaves this
                // method.
                int appId = Integer.parseInt(ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid));
                UserInfo userInfo = UserVipHelper.getLoginInfo();
                String business = CommonUtils.mapChannelName(DisplayUtils.getChannelId(KGCommonApplication.getContext()));
                // Hashtable refuses null values, so a null token, business, mid or login type
                // throws NullPointerException from put.
                Hashtable<String, Object> params = new Hashtable<String, Object>();
                params.put("token", userInfo.token);
                params.put("appid", appId);
                params.put("userid", userInfo.userId);
                params.put("business", business);
                params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
                params.put("login_type", CommonSettingPrefs.getInstance().getViperLoginType());
                params.put("is_auto_login", UserVipHelper.isFlag16());

                // RequestBodyEncoder turns the table into the body text, and the content type set
                // below marks it as a UTF-8 form post.
                String body = RequestBodyEncoder.encode(params);
                if (DebugLog.DEBUG_ENABLED) {
                    DebugLog.log("SetViperLoginInfoProtocol", "request body length:" + body.length());
                }
                httpEntity = new StringEntity(body, "utf-8");
                httpEntity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                httpEntity = null;
            }

            return httpEntity;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenHifiMemberSetlogin;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "SetViperLoginInfoProtocol";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

    }

    public class ViperLoginInfoResult {
        /**
         * True only when status is exactly 1 and status, error_code and error_msg all parse.
         */
        private boolean success;// 是否成功
        private int status;
        private int errorCode;
        private String errorMsg;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    private class ViperLoginInfoParser implements ResponseCallback<ViperLoginInfoResult> {

        /**
         * Filled by setContent; it stays null when the reply had no bytes.
         */
        private String responseBody;

        @Override
        public void onResponseBody(int statusCode, String statusLine, int throwable,
                            byte[] bytes) {
        }

        @Override
        public void onResponseHeaders(int throwable, String errorMessage, int statusCode,
                            Header[] headers) {
        }

        @Override
        public void setContent(byte[] bytes) {
            // Null or empty content leaves responseBody unchanged.
            if (null != bytes && bytes.length > 0) {
                try {
                    responseBody = new String(bytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(ViperLoginInfoResult response) {
            // A missing result object or stored body leaves the result untouched, with success
            // false.
            if (null == response
                    || TextUtils.isEmpty(responseBody)) {
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(responseBody);

                if (DebugLog.isDebug())
                    DebugLog.log("SetViperLoginInfoProtocol", "jsonObj:" + jsonObj);

                // optInt treats a missing status as 0, so success is false unless status is
                // exactly 1.
                if (1 != jsonObj.optInt("status")) {
                    response.setSuccess(false);
                } else {
                    response.setSuccess(true);
                }
                // These three reads throw when a field is missing; for example,
                // {"status":1,"error_code":0} first sets success true, then getString fails on
                // error_msg and the catch sets success back to false.
                response.setStatus(jsonObj.getInt("status"));
                response.setErrorCode(jsonObj.getInt("error_code"));
                response.setErrorMsg(jsonObj.getString("error_msg"));
            } catch (Exception e) {
                response.setSuccess(false);
                e.printStackTrace();
            }

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

    }

}
