/*
 * Exchanges the companion app's account data for a login through QuickLoginRequester, then saves
 * the token and profile and announces success. login is synchronous, so callers run it off the
 * main thread. Failures go only to the listener set with setListener; success goes to the event
 * bus and never reaches the listener.
 */
package com.zaltatro.common.useraccount.app.quicklogin2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.useraccount.app.quicklogin.QuickLoginRequester;
import com.zaltatro.common.useraccount.app.quicklogin.QuickLoginRequester.QuickLoginResult;
import com.zaltatro.common.userinfo.helper.LoginHelper;

import de.greenrobot.event.EventBus;

public class QuickLoginTask {

    private Context context;
    private long userId;
    private String appId;
    private String openId;
    private LoginCallback listener;

    public QuickLoginTask(Context context, long userId, String appId, String openId) {
        this.context = context;
        this.userId = userId;
        this.appId = appId;
        this.openId = openId;
    }

    /**
     * Returns this so it can be chained straight into login.
     */
    public QuickLoginTask setListener(LoginCallback listener) {
        this.listener = listener;
        return this;
    }


    public void login(QuickLoginManager.LoginInfo loginInfo) {
        QuickLoginResult result = new QuickLoginRequester().login(userId, appId, openId);
        // Status 1 can still fail: code 6002 when loginInfo is null, and 6001 when the user id is
        // 0 or less, the token is null, or the token equals the error text itself. Any other
        // status forwards result.errorCode with a generic message.
        if (result.status == 1) {
            if (loginInfo == null || result.userId <= 0 || result.thirdToken == null || TextUtils.equals(result.thirdToken, "获取第三方token错误")) {
                notifyListener(loginInfo == null ? 6002 : 6001,
                        loginInfo == null ? "获取第三方token错误null" : "获取第三方token错误", null);
                return;
            }
            saveLoginResult(result, loginInfo);
        } else {
            notifyListener(result.errorCode, "登录失败，请稍后重试或使用其他登录方式", null);
        }
    }

    /**
     * Stores the token and id first, then the name and full profile, then posts the result and
     * records the login type. The nickname is taken from kgName, not from the nickname field.
     */
    private void saveLoginResult(QuickLoginResult result, QuickLoginManager.LoginInfo loginInfo) {
        //保存token
        LoginHelper.getInstance().saveToken(result.thirdToken, result.userId);
        //保存用户id
        UserVipHelper.setUserId(result.userId);
        //保存用户名
        UserVipHelper.setString7(loginInfo.kgName);
        LoginHelper.getInstance().saveUserInfo(loginInfo.kgName, result.thirdToken, result.userId, loginInfo.avatar);

        LoginResult loginResult = new LoginResult();
        loginResult.token = result.thirdToken;
        loginResult.nickname = loginInfo.kgName;
        loginResult.userId = result.userId;
        EventBus.getDefault().post(loginResult);

        AudioSettingsPreferences.getInstance().setPreviousLoginType("PLATFORM_KUGOU");
    }

    /**
     * A no-op when no listener was set; the dialog type passed is always null in this class.
     */
    protected void notifyListener(int errorCode, String reason, String dlgType) {
        if (listener != null) {
            listener.onError(errorCode, reason, dlgType);
        }
    }
}
