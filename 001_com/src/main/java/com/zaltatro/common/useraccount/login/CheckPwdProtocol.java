/*
 * Asks the server's password-strength endpoint to rate a string and returns its status, error
 * code, integer data and network timing record. checkPassword stores the string and the callback
 * name in fields, and CheckPwdRequest reads them when the executor builds the GET query.
 * CheckPwdResponse then parses its responseText into a fresh CheckPwdResult. The inputs and the
 * executor live in instance fields, so one instance should run only one check at a time, and
 * cancel() reaches only the executor of the latest call.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 密码强度校验接口协议类
 */

public class CheckPwdProtocol {
    private String tag = "CheckPwdProtocol";
    private String callbackName;
    private String strParam;
    private RequestExecutor2 request = null;

    /**
     * If the executor throws, status is set to 0. With no reply text, status also stays at its
     * default of 0. netRecord is copied in either case and is null if setNetTaskInfo was never
     * called.
     */
    public CheckPwdResult checkPassword(String param, String callback) {

        callbackName = callback;
        strParam = param;
        CheckPwdResult result = new CheckPwdResult();
        CheckPwdRequest checkPwdRequest = new CheckPwdRequest();
        CheckPwdResponse checkPwdResponse = new CheckPwdResponse();

        try {
            request = RequestExecutor2.create();
            request.request(checkPwdRequest, (ResponseCallback) checkPwdResponse);
            checkPwdResponse.getResponseData(result);

        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.debug(tag, e.toString());
            }
            result.status = 0;
        }
        if (DebugLog.isDebug) {
            DebugLog.info(tag, result.toString());
        }
        result.netRecord = checkPwdResponse.netRecord;
        return result;
    }

    /**
     * data is filled only when status is 1, and errorCode only for any other status.
     */
    public class CheckPwdResult {
        public int status;
        public int errorCode;
        public int data;
        public NetTaskInfo netRecord;
    }


    class CheckPwdRequest extends ProtocolRequest {
        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getGetRequestParams() {
            Long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            StringBuffer sb = new StringBuffer();
            // Values are appended as given. Example: param "abc123", appid 1000 and callback "cb"
            // give ?str=abc123&appid=1000&callback=cb.
            sb.append("?str=").append(strParam);
            sb.append("&appid=").append(appid);
            sb.append("&callback=").append(callbackName);
            return sb.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUrlPwdstrength;
        }


        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

    }

    class CheckPwdResponse extends ApmListener<CheckPwdResult> {
        public NetTaskInfo netRecord;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(CheckPwdResult result) {
            // A null result or empty reply leaves the result untouched.
            if (result == null || TextUtils.isEmpty(responseText)) {
                return;
            }
            try {
                JSONObject jsonReturn = new JSONObject(responseText);
                // A missing status makes getString throw a JSONException, which the catch below
                // absorbs, so the result stays unchanged.
                if (jsonReturn.getString("status") == null) {
                    return;
                }
                result.status = jsonReturn.getInt("status");
                // When status is not 1 and error_code is missing, the catch leaves errorCode at 0
                // while status is already set.
                if (result.status == 1) {
                    result.data = jsonReturn.getInt("data");
                } else {
                    result.errorCode = jsonReturn.getInt("error_code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            netRecord = netTaskInfo;
        }
    }

    /**
     * Does nothing before the first checkPassword.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

}
