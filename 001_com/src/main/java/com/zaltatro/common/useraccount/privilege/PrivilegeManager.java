package com.zaltatro.common.useraccount.privilege;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.userCenter.protocol.BaseUserInfoRequest;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The HiFi privilege that the server granted the logged-in user (such as free HiFi days), held
 * until the time the server gives for its end. It is asked for on login and when the player page
 * comes back, and dropped on logout. Without an answer the user has no privilege.
 */
public class PrivilegeManager {
    private static volatile PrivilegeManager instance;

    /** The user the privilege was granted to, and its end in milliseconds; 0 when none. */
    private volatile long userId;
    private volatile long endTime;

    public static PrivilegeManager getInstance() {
        if (instance == null) {
            synchronized (PrivilegeManager.class) {
                if (instance == null) {
                    instance = new PrivilegeManager();
                }
            }
        }
        return instance;
    }

    /** Whether the logged-in user holds a privilege that has not ended. */
    public boolean hasPrivilege() {
        return UserVipHelper.hasLoginUser() && userId == UserVipHelper.getLoginUserId()
                && endTime > System.currentTimeMillis();
    }

    public void onLogin(boolean autoLogin) {
        refresh();
    }

    /** Asks the server again on a background thread. */
    public void refresh() {
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                refreshPrivilege();
            }
        });
    }

    /**
     * Asks the server on the calling thread; true when it answered. A failed request keeps what
     * was known.
     */
    public boolean refreshPrivilege() {
        UserInfo loginInfo = UserVipHelper.getLoginInfo();
        if (loginInfo == null || loginInfo.userId == 0) {
            return false;
        }
        PrivilegeHandler handler = new PrivilegeHandler();
        try {
            RequestExecutor2.create().execute(new PrivilegeRequest(loginInfo), handler);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
            return false;
        }
        long[] answer = new long[1];
        handler.getResponseData(answer);
        if (answer[0] < 0) {
            return false;
        }
        userId = loginInfo.userId;
        endTime = answer[0];
        EventBus.getDefault().post(new PrivilegeEvent());
        return true;
    }

    /** Drops the privilege; the user logged out. */
    public void clear() {
        userId = 0;
        endTime = 0;
        EventBus.getDefault().post(new PrivilegeEvent());
    }

    /** Reads the privilege's end ("hifi_end_time", in seconds) into answer[0]; -1 when unread. */
    static class PrivilegeHandler extends AbsResponseCallback<long[]> {
        @Override
        public void getResponseData(long[] answer) {
            answer[0] = -1;
            if (responseString == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject(responseString);
                if (object.optInt("status") == 1) {
                    JSONObject data = object.optJSONObject("data");
                    answer[0] = data == null ? 0 : data.optLong("hifi_end_time") * 1000;
                }
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
        }
    }

    static class PrivilegeRequest extends BaseUserInfoRequest {
        private final UserInfo loginInfo;

        PrivilegeRequest(UserInfo loginInfo) {
            this.loginInfo = loginInfo;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenVipmoduleUrlPrivilege;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                object.put("userid", loginInfo.userId);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
                // The token goes only inside the encrypted block, as in the other user requests.
                JSONObject code = new JSONObject();
                code.put("clienttime", clientTime);
                code.put("token", loginInfo.token);
                object.put("p", ParamEncryptor.encrypt(code.toString(),
                        ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
                return new StringEntity(object.toString());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            return null;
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
}
