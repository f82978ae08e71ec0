package com.zaltatro.common.userinfo.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.ValueHolder;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录扩展信息（青少年模式的状态、到期时间和密码）协议
 */
public class LoginExtendInfoProtocol {

    /**
     * The holder is ready (state 1) only when the server answered status 1; its value then
     * carries the login user's id and the extended data info.
     */
    public ValueHolder<UserInfoModel> fetchExtendInfo(boolean refresh, boolean isPlayingPage) {
        ValueHolder<UserInfoModel> holder = new ValueHolder<UserInfoModel>();
        long userId = UserVipHelper.getLoginUserId();
        if (userId == 0) {
            return holder;
        }
        ResponseCallback callback = new ExtendInfoParser();
        try {
            RequestExecutor2.create().execute(new ExtendInfoRequest(refresh, isPlayingPage), callback);
            callback.getResponseData(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (holder.getValue() != null) {
            holder.getValue().userId = userId;
        }
        return holder;
    }

    static class ExtendInfoParser extends AbsResponseCallback<ValueHolder<UserInfoModel>> {

        @Override
        public void getResponseData(ValueHolder<UserInfoModel> holder) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                if (root.optInt("status") != 1) {
                    return;
                }
                JSONObject data = root.getJSONObject("data");
                UserInfoModel.UserDataInfo info = new UserInfoModel.UserDataInfo();
                info.status = data.optInt("status");
                info.isUserDev = data.optInt("is_user_dev");
                info.expiredAt = data.optInt("expired_at");
                JSONArray pwd = data.optJSONArray("pwd");
                if (pwd != null) {
                    info.pwd = new ArrayList<String>();
                    for (int i = 0; i < pwd.length(); i++) {
                        info.pwd.add(pwd.optString(i));
                    }
                }
                UserInfoModel model = new UserInfoModel();
                model.setDataInfo(info);
                model.lastUpdateTime = System.currentTimeMillis();
                holder.setValue(model);
                holder.setState(1);
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.log("LoginExtendInfoProtocol", "parse: " + e);
                }
            }
        }
    }

    static class ExtendInfoRequest extends BaseUserRequest {
        private final boolean refresh;
        private final boolean isPlayingPage;

        ExtendInfoRequest(boolean refresh, boolean isPlayingPage) {
            this.refresh = refresh;
            this.isPlayingPage = isPlayingPage;
        }

        @Override
        public HttpEntity getEntity() {
            try {
                UserInfo loginInfo = UserVipHelper.getLoginInfo();
                params.put("userid", loginInfo.userId);
                params.put("refresh", refresh ? 1 : 0);
                params.put("is_playing_page", isPlayingPage ? 1 : 0);
                HashMap<String, Object> pmap = new HashMap<String, Object>();
                pmap.put("token", loginInfo.token);
                pmap.put("clienttime", clientTime);
                String p = ParamEncryptor.encrypt(CodeUtils.mapToJsonLegacy(pmap),
                        ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
                params.put("p", p);
                return new StringEntity(CodeUtils.mapToJsonLegacy(params), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUrlGetLoginExtendInfoV1;
        }

        @Override
        public String getModuleName() {
            return "LoginExtendInfo";
        }
    }
}
