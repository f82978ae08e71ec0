/*
 * Asks a server whether the logged-in user is eligible for HiFi, and returns the answer as a
 * HifiEligibility. queryEligibility builds an EligibilityRequest, hands it to RequestExecutor2
 * together with an EligibilityHandler, and then has the handler parse its stored body into the
 * result. The request posts a JSON body that carries user id, request params and an encrypted
 * token block, and the URL is read from a config key. The handler keeps the raw response text
 * between setContent and getResponseData, so one handler serves exactly one request.
 */
package com.zaltatro.android.app.eq.privilege.protocol;

import com.zaltatro.android.app.eq.privilege.protocol.entity.HifiEligibility;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.protocol.BaseUserInfoRequest;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class EligibilityQuery {

    private static class EligibilityRequest extends BaseUserInfoRequest {
        public EligibilityRequest() {
        }

        /**
         * 请求体
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            // Any exception while building the body, including one from encryption or from a
            // missing login, is swallowed here and the method returns null instead of an entity.
            JSONObject requestBody = new JSONObject();
            try {
                // The nested data object naming "hifi" goes in first, so an inherited params entry
                // with the key data would replace it, and the userid and p puts that follow
                // override params entries with those keys.
                JSONObject data = new JSONObject();
                data.put("name", "hifi");

                requestBody.put("data", data);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    requestBody.put(entry.getKey(), entry.getValue());
                }
                JSONObject userJson = new JSONObject();
                // A null login info throws on the next line and ends in the catch below.
                UserInfo user = UserVipHelper.getLoginInfo();
                String token = user.token;
                requestBody.put("userid", user.userId);
                userJson.put("clienttime", clientTime);
                userJson.put("token", token);
                // Client time and token travel only inside p, encrypted by ParamEncryptor with a
                // key string taken from config, while userid stays readable beside it.
                requestBody.put("p", ParamEncryptor.encrypt(userJson.toString(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
                String entityString = requestBody.toString();
                return new StringEntity(entityString);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUrlDrawGiveEligibility;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }

    /**
     * 处理返回
     */
    private static class EligibilityHandler implements ResponseCallback<HifiEligibility> {
        private String responseBody;

        @Override
        public void setContent(byte[] arg0) {
            // Null or empty content leaves responseBody unchanged. A decoding failure is ignored,
            // so getResponseData then sees null and leaves the result untouched.
            if (arg0 != null && arg0.length > 0) {
                try {
                    responseBody = new String(arg0, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onResponseHeaders(int arg0, String arg1, int arg2, Header[] arg3) {
        }

        @Override
        public void onResponseBody(int arg0, String arg1, int arg2, byte[] arg3) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(HifiEligibility result) {
            // With no stored body the result keeps the values it was created with. A parse
            // exception partway through leaves whatever was set before it, for example a status
            // without an error code.
            if (responseBody != null) {
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int status = object.getInt("status");
                    result.setStatus(status);
                    // Status 1 means success. Any other status reads error_code, and getInt throws
                    // into the catch if that key is absent.
                    if (status == 1) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.has("eligibility")) {
                            JSONObject eligibility = data.getJSONObject("eligibility");
                            result.setServerTime(data.getString("servertime"));
                            // Only the presence of the hifi key counts, not its value. For
                            // example, data {"servertime":"x","eligibility":{"hifi":0}} gives hifi
                            // 1, while an empty eligibility object gives 0. A data object with no
                            // eligibility sets neither servertime nor hifi.
                            result.setHifi(eligibility.has("hifi") ? 1 : 0);
                        }
                    } else {
                        result.setErrorCode(object.getInt("error_code"));
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static HifiEligibility queryEligibility() {
        HifiEligibility eligibility = new HifiEligibility();
        EligibilityRequest request = new EligibilityRequest();
        EligibilityHandler handler = new EligibilityHandler();
        try {
            // The handler is parsed straight after request returns, so the result depends on
            // setContent having stored the body by then. If request throws, the parse is skipped
            // and an empty HifiEligibility is returned.
            RequestExecutor2.create().request(request, handler);
            handler.getResponseData(eligibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eligibility;
    }
}
