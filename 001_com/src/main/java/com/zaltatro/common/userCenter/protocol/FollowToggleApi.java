/*
 * Sends a follow or unfollow toggle for one target user and reports whether the server answered
 * with status 1. toggleFollow builds a ToggleRequest and runs it through RequestExecutor2. It then
 * asks ToggleResponseHandler to parse the stored response text into a fresh ToggleResult. The POST
 * body merges the login id, the target id, the base params, an encrypted "p" block and a type
 * flag. Any failure along the way leaves the result false.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class FollowToggleApi {

    private static class ToggleRequest extends BaseUserInfoRequest {
        private long userId = -1;
        private boolean followFlag = false;

        private ToggleRequest(long userId, boolean followFlag) {
            this.userId = userId;
            this.followFlag = followFlag;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUcenterUrlDelVisitor;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // If no login info is available, reading info.userId throws, and the catch below
                // makes the method return null.
                UserInfo info = UserVipHelper.getLoginInfo();
                long myID = info.userId;
                String token = info.token;
                JSONObject object = new JSONObject();
                object.put("userid", myID);
                object.put("t_userid", userId);
                // Base params are merged after userid and t_userid, so a params entry with either
                // key would replace them.
                Set<Entry<String, Object>> paramSet = params.entrySet();
                for (Entry<String, Object> item : paramSet) {
                    object.put(item.getKey(), item.getValue());
                }

                JSONObject p = new JSONObject();

                // Uses the same clientTime the base constructor put in params, so the plain and
                // encrypted times agree.
                p.put("clienttime", clientTime);
                p.put("token", token);
                p.put("t_userid", userId);
                String encryptText = ParamEncryptor.encrypt(p.toString(),
                        ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));

                object.put("p", encryptText);
                // The flag is inverted on the wire: followFlag true sends type 0 and false sends
                // 1. It is set after the params merge, so no params entry can override it.
                object.put("type", followFlag ? 0 : 1);
                String body = object.toString();
                return new StringEntity(body);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    /**
     * A new instance starts with success false, and only a status of 1 sets it true.
     */
    private static class ToggleResult {
        private boolean success;
    }

    private static class ToggleResponseHandler extends AbsResponseCallback<ToggleResult> {
        @Override
        public void getResponseData(ToggleResult result) {
            // responseString is inherited from AbsResponseCallback. When it is null the result is
            // left unchanged, so toggleFollow returns false.
            if (responseString != null) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // A reply without "status" makes getInt throw, and the catch leaves success
                    // false.
                    int status = json.getInt("status");
                    if (status == 1) {
                        result.success = true;
                    } else if (status == 0) {
                        int errorCode = json.getInt("error_code");
                        // Only error code 20018 posts UserAccountEvent("self_user_center"). The result
                        // stays false either way.
                        if (errorCode == 20018) {
                            EventBus.getDefault().post(new UserAccountEvent("self_user_center"));
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public static boolean toggleFollow(long userId, boolean followFlag) {
        // A fresh result per call means a failed request cannot inherit success from an earlier
        // one.
        ToggleResult result = new ToggleResult();
        ToggleRequest request = new ToggleRequest(userId, followFlag);
        ResponseCallback handler = new ToggleResponseHandler();

        try {
            RequestExecutor2.create().execute(request, handler);
            // Parsing happens only after execute returns. If execute throws, this line is skipped
            // and false is returned.
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.success;
    }
}
