/*
 * Sends the request that unbinds the logged-in user's mobile number and reads the reply into an
 * OperationResult through AccountStatusParser. The nested entity builds every parameter in its
 * constructor. The user id goes in clear, and two further fields are encrypted with a key read
 * from config. getEntity serializes all of them as a JSON POST body, and the target URL also comes
 * from config.
 */
package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class UnbindMobileRequest {
    /**
     * The code argument is sent as the mobile field and captcha as the code field of the encrypted
     * payload.
     */
    public OperationResult unbindMobile(final String code, final String captcha) {
        final OperationResult operationResult = new OperationResult();

        final UnbindMobileEntity requestEntity = new UnbindMobileEntity(code, captcha);
        final AccountStatusParser parser = new AccountStatusParser();
        // A failed request is only printed, and getResponseData still runs, so the caller always
        // gets an OperationResult, never an exception.
        try {
            RequestExecutor2.create().request(requestEntity, (ResponseCallback) parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parser.getResponseData(operationResult);
        return operationResult;
    }

    /**
     * All params are fixed here at construction, so the token and user id are those current when
     * the request object is created.
     */
    private static final class UnbindMobileEntity extends BaseUserRequest {
        UnbindMobileEntity(final String code, final String captcha) {
            final HashMap<String, Object> p = new HashMap<String, Object>();
            final String secretKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
            final long userId = UserVipHelper.getLoginUserId();
            // Seconds since the epoch; the same value goes into both encrypted payloads.
            final int clienttime = (int) (System.currentTimeMillis() / 1000);

            params.put("userid", userId);
            // token and request data are sent encrypted in separate fields
            p.clear();
            p.put("clienttime", clienttime);
            p.put("token", UserVipHelper.getTokenOrCloud());
            params.put("p_token",
                    ParamEncryptor.encrypt(CodeUtils.toJson(p), secretKey));

            p.clear();
            p.put("clienttime", clienttime);
            p.put("userid", userId);
            p.put("mobile", code);
            p.put("code", captcha);
            params.put("p", ParamEncryptor.encrypt(CodeUtils.toJson(p), secretKey));
        }

        /**
         * No config key is used; getUrl reads the unbind URL directly.
         */
        @Override
        public ConfigKey getConfigKey() {
            return null;
        }

        @Override
        public HttpEntity getEntity() {
            // The body is the whole params map as JSON, holding userid, p_token and p. If encoding
            // fails, the exception is printed and null is returned.
            final String body = CodeUtils.toJson(params);
            try {
                return new StringEntity(body);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsermoduleUrlUnbindMobile);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getModuleName() {
            return "unbind_mobile";
        }
    }
}
