/*
 * Posts the logged-in user's id and an encrypted token to a user-module URL read from config, and
 * fills an OperationResult from the reply. requestPwdSetStatus sends CheckPwdSetRequest through
 * RequestExecutor2 with an AccountStatusParser as callback, then lets the parser fill the result.
 * Exceptions are printed and the result is returned as it stands.
 */
package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 检测密码设置状态
 */
public class CheckPwdSetProtocol {

    public CheckPwdSetProtocol() {
    }

    /**
     * If the request or the parsing throws, the result keeps whatever values it had at that point.
     */
    public OperationResult requestPwdSetStatus() {
        OperationResult result = new OperationResult();
        CheckPwdSetProtocol.CheckPwdSetRequest request = new CheckPwdSetProtocol.CheckPwdSetRequest();
        AccountStatusParser parser = new AccountStatusParser();
        try {
            RequestExecutor2 requestSender2 = RequestExecutor2.create();
            requestSender2.request(request, (ResponseCallback) parser);
            parser.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * params and clientTime come from BaseUserRequest. useCustomUrl returns true, and getUrl reads
     * the URL stored under the config key from ConfigManager2.
     */
    private class CheckPwdSetRequest extends BaseUserRequest implements BaseRequestClient.RequestPackage {
        private CheckPwdSetRequest() {
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Needs a logged-in user, because u is dereferenced without a null check.
            UserInfo u = UserVipHelper.getLoginInfo();
            this.params.put("userid", u.userId);
            // Only clienttime and token go into the encrypted p field; userid stays readable in
            // params.
            Map map = new HashMap(3);
            map.put("clienttime", this.clientTime);
            map.put("token", u.token);
            this.params.put("p", ParamEncryptor.encrypt(CodeUtils.toJson(map), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
            String data = CodeUtils.toJson(this.params);

            try {
                // StringEntity(String) without a charset uses the library default ISO-8859-1,
                // unlike the UTF-8 entities of the other requests.
                return new StringEntity(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public boolean useCustomUrl() {
            return true;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(this.getConfigKey());
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "CheckPwdSet";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUrlCheckUpdate;
        }
    }
}
