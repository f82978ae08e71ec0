package com.zaltatro.common.useraccount.app.login;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.utils.StringUtils;

/**
 * Logs in with a third-party account (partner 36 is WeChat) through the account LoginManager
 * (loginByThird), and reports the outcome to the settings on the main thread. After cancel, the
 * outcome of the login still on its way is not reported.
 */
public class LoginManager {

    private final LoginSettings settings;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile int loginGeneration;

    public LoginManager(LoginSettings settings) {
        this.settings = settings;
    }

    public void cancel() {
        cancelled = true;
    }

    public void requestLogin(String userId, String partner, String token, String nickname, boolean autoLogin) {
        requestLogin(userId, partner, token, nickname, autoLogin, false);
    }

    /**
     * With keepNickname, the third-party nickname is kept as the login nickname, which the app
     * shows while the account has none of its own.
     */
    public void requestLogin(String userId, String partner, String token, String nickname, boolean autoLogin,
                             boolean keepNickname) {
        cancelled = false;
        final int generation = ++loginGeneration;
        if (keepNickname && !TextUtils.isEmpty(nickname)) {
            CommonSettingPrefs.getInstance().setLoveLoginNickName(nickname);
        }
        com.zaltatro.common.useraccount.login.LoginManager login = new com.zaltatro.common.useraccount.login.LoginManager();
        login.setListener(new com.zaltatro.common.useraccount.login.LoginManager.LoginListener() {
            @Override
            public void onFailure() {
                report(generation, false, 0, null);
            }

            @Override
            public void onLoginFailure(UserData result) {
                report(generation, false, result == null ? 0 : result.getErrorCode(), result == null ? null : result.getErrorMessage());
            }

            @Override
            public void onLoginSuccess(UserData result, int loginType) {
                report(generation, true, 0, null);
            }

            @Override
            public void onLoginComplete(boolean isAutoLogin, String uid, String content, String username, String vipToken) {
            }
        });
        login.loginByThird(autoLogin, userId, StringUtils.parseInt(partner, 0), token, KGCommonApplication.getContext(),
                SystemClock.elapsedRealtime(), 0L);
    }

    private void report(final int generation, final boolean success, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || generation != loginGeneration || settings == null) {
                    return;
                }
                if (!success) {
                    settings.onLoginError(code, message);
                }
                settings.onLoginResult(success, false, code, message);
            }
        });
    }
}
