package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a new mobile number (checked with the SMS code sent to it) or an e-mail address (checked
 * with the account password) to the logged-in account. The secret parts go encrypted in "p", as
 * in UpdateMobileRequest.
 */
public class MobileBindRequest {

    /** status 1 on success; otherwise errorCode holds the server's error_code. */
    public static class BindResult {
        public int status;
        public int errorCode;
        public String message;
    }

    public BindResult bind(String userId, String oldMobile, String newMobile, String authKey,
                           String verifyCode, String token) {
        HashMap<String, Object> secret = new HashMap<String, Object>();
        secret.put("code", verifyCode);
        secret.put("token", token);
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("old_mobile", oldMobile);
        fields.put("mobile", newMobile);
        fields.put("auth_key", authKey);
        return send(new BindParams(userId, fields, secret));
    }

    public BindResult bindEmail(String userId, String password, String email) {
        HashMap<String, Object> secret = new HashMap<String, Object>();
        secret.put("pwd", password);
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("email", email);
        return send(new BindParams(userId, fields, secret));
    }

    private BindResult send(BindParams request) {
        BindResult result = new BindResult();
        BindResultParser parser = new BindResultParser();
        try {
            RequestExecutor2.create().request(request, (ResponseCallback) parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parser.getResponseData(result);
        return result;
    }

    private static class BindParams extends BaseUserRequest {
        private final HashMap<String, Object> secret;

        BindParams(String userId, HashMap<String, Object> fields, HashMap<String, Object> secret) {
            this.secret = secret;
            params.put("userid", userId);
            params.putAll(fields);
        }

        @Override
        public HttpEntity getEntity() {
            secret.put("clienttime", clientTime);
            String key = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
            params.put("p", ParamEncryptor.encrypt(CodeUtils.toJson(secret), key));
            try {
                return new StringEntity(CodeUtils.toJson(params));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUrlBind;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(getConfigKey());
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getModuleName() {
            return "BindAccount";
        }
    }

    private static class BindResultParser extends AbsResponseCallback<BindResult> {
        @Override
        public void getResponseData(BindResult result) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.status = json.optInt("status");
                result.errorCode = json.optInt("error_code");
                result.message = json.optString("error_msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
