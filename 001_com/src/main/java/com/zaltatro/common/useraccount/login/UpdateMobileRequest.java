/*
 * Changes the logged-in user's bound mobile number by posting a request and reading the reply into
 * an OperationResult through AccountStatusParser. The entity stores the caller's values and fills
 * params only in getEntity, so login info and token are read when the executor asks for the body.
 * User id, mobile and the bind flag go in clear, while the code and token travel inside a payload
 * encrypted with a key from config.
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
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class UpdateMobileRequest {
    /**
     * Request failures are printed and swallowed, so the caller always gets the parser's
     * OperationResult rather than an exception.
     */
    public OperationResult updateMobile(final String code, final String msisdn,
                                        final boolean isNormalBind, final boolean allowCopyAllListData) {
        final OperationResult operationResult = new OperationResult();
        final UpdateMobileParams requestEntity = new UpdateMobileParams(code,
                msisdn, isNormalBind, allowCopyAllListData);
        final AccountStatusParser parser = new AccountStatusParser();
        try {
            RequestExecutor2.create().request(requestEntity, (ResponseCallback) parser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        parser.getResponseData(operationResult);
        return operationResult;
    }

    /**
     * An inner, non-static class, so each instance holds a reference to its enclosing
     * UpdateMobileRequest.
     */
    private class UpdateMobileParams extends BaseUserRequest {
        private String mobile;

        private String code;

        private boolean forceBind;
        private boolean copySongList;

        UpdateMobileParams(final String code, final String msisdn,
                           final boolean isNormalBind, final boolean allowCopyAllListData) {
            mobile = msisdn;
            this.code = code;
            // isNormalBind is later sent as force_bind, 1 for true and 0 for false.
            forceBind = isNormalBind;
            copySongList = allowCopyAllListData;
        }

        @Override
        public HttpEntity getEntity() {
            // userInfo is dereferenced without a null check, so a logged-in user must exist when
            // the body is built.
            final UserInfo userInfo = UserVipHelper.getLoginInfo();
            params.put("userid", userInfo.userId);

            params.put("mobile", mobile);
            params.put("force_bind", forceBind ? 1 : 0);

            final HashMap<String, Object> p = new HashMap<String, Object>(3);
            // clientTime is the field inherited from BaseUserRequest.
            p.put("clienttime", clientTime);
            p.put("code", code);
            p.put("token", userInfo.token);
            // Only whether a token is present is logged, shown as *** instead of its value.
            if (DebugLog.isDebug) {
                DebugLog.debug("msmithusercount", "token = " + (userInfo.token != null ? "***" : null));
            }
            final String token = CodeUtils.toJson(p);
            final String secretKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
            params.put("p", ParamEncryptor.encrypt(token, secretKey));
            // When copySongList is false, copy_songlist is left out entirely rather than sent as
            // 0.
            if (copySongList) {
                params.put("copy_songlist", 1);
            }
            // The body is the whole params map serialized as JSON. If it cannot be encoded, the
            // exception is printed and null is returned.
            final String entityString = CodeUtils.toJson(params);
            try {
                return new StringEntity(entityString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUpdateLoginmobilev2;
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
            return "UpdateLoginMobile";
        }
    }
}
