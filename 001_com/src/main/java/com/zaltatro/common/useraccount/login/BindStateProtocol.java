package com.zaltatro.common.useraccount.login;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.Account;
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
 * 检查账号绑定状态：type 1 手机，2 邮箱，3 QQ。The answer's status is 1 when the binding is in
 * order, 0 with the server's error code otherwise; null when the request fails.
 */
public class BindStateProtocol {

    public Account queryBindState(int type) {
        BindStateRequest request = new BindStateRequest(type);
        AccountStatusParser parser = new AccountStatusParser();
        OperationResult result = new OperationResult();
        try {
            RequestExecutor2.create().request(request, (ResponseCallback) parser);
            parser.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Account account = new Account();
        account.setStatus(result.status);
        account.setErrorCode(result.code);
        return account;
    }

    private class BindStateRequest extends BaseUserRequest implements BaseRequestClient.RequestPackage {
        private final int type;

        private BindStateRequest(int type) {
            this.type = type;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            UserInfo u = UserVipHelper.getLoginInfo();
            this.params.put("userid", u.userId);
            this.params.put("type", type);
            // clienttime and token travel encrypted in "p", as in the other account requests.
            Map map = new HashMap(2);
            map.put("clienttime", this.clientTime);
            map.put("token", u.token);
            this.params.put("p", ParamEncryptor.encrypt(CodeUtils.toJson(map), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
            try {
                return new StringEntity(CodeUtils.toJson(this.params));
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
            return "BindState";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUrlCheckBindState;
        }
    }
}
