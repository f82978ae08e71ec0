/*
 * Signs the user in from stored account data, either offline by reapplying the saved account or
 * online through LoginManager. It reports the outcome through static flags, broadcasts, EventBus
 * LoginStateEvent posts and messages to the host's handlers. autoLogin chooses the path: offline
 * when the Auto_login preference, the network or the service flag rules out an online attempt, and
 * otherwise a session login queued on the host's work handler or an online login. Every
 * LoginManager it creates reports to the single loginCallback, which also receives offline
 * successes as login type 0. loginSucceeded and otherLoginSucceeded are static, so every instance
 * sees the same values.
 */
package com.zaltatro.android.app.slide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ipcheck.LoginStateEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.app.ConfirmActionDialog;
import com.zaltatro.common.useraccount.app.RecoverAccountDialog;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.framework.common.utils.stacktrace.MainThreadHandler;
import com.zaltatro.framework.mymusic.cloudtool.CloudLoadCallback;

import de.greenrobot.event.EventBus;

public class LoginPresenter {
    private LoginViewHost host;
    private Activity activity;
    private boolean usingSavedSession = false;
    public static boolean loginSucceeded = false;
    public static boolean otherLoginSucceeded = false;
    /**
     * Reset to empty at the start of each loginOnline call; a failure sets it to the reported
     * error code as a string, or to empty when no data came back.
     */
    public String errorCode = "";
    /**
     * Set by loginOnline to repeat the same login on the same LoginManager; the retry dialog runs
     * it and its negative action clears it.
     */
    private Runnable pendingLoginTask = null;

    /**
     * Offline logins arrive here too, from applyLoginData with type 0, so online and offline
     * success share the broadcast and state updates in the type 0 branch.
     */
    private final LoginManager.LoginListener loginCallback = new LoginManager.LoginListener() {
        @Override
        public void onLoginSuccess(UserData data, int loginType) {
            loginSucceeded = true;
            if (DebugLog.isDebug) {
                DebugLog.e("alex_lg", "onLoginSucceed");
            }
            if (DebugLog.isDebug) {
                DebugLog.log("brian", "登录结果onLoginSucceed loginType:" + loginType);
            }
            if (loginType == 0) {
                BroadcastUtils.send(new Intent("com.zaltatro.viper.user_login_success"));
                synchronized (LoginManager.loginLock) {
                    LoginManager.loginSuccessState = 1;
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("brian", "LoginPresenterCompl 发出登录成功广播");
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.log("chris_login", "已经登陆成功了");
                }
                SlidePreferences.getInstance().putInt("login_type", 1);
                otherLoginSucceeded = true;
            }
            CloudLoadCallback.handleLogin(KGApplication.getContext());
        }

        @Override
        public void onLoginFailure(UserData data) {
            // A null result yields an empty code, which matches neither dialog code below, so only
            // the flag resets, the UI message and the state event happen.
            String errorStr = data == null ? "" : String.valueOf(data.getErrorCode());
            if (DebugLog.isDebug) {
                DebugLog.e("alex_lg", "onLoginFailed: " + errorStr);
            }
            loginSucceeded = false;
            errorCode = errorStr;
            if (host != null && host.getUIHandler() != null) {
                // Removing any pending message 10 first keeps repeated failures from piling up
                // copies on the UI handler.
                host.getUIHandler().removeMessages(10);
                host.getUIHandler().sendEmptyMessage(10);
            }
            otherLoginSucceeded = false;
            EventBus.getDefault().post(new LoginStateEvent(2));

            // The dialogs are posted to the main looper so they are built on the main thread
            // whichever thread delivers this callback; any other code opens no dialog.
            if ("34351".equals(errorStr)) {
                new MainThreadHandler(Looper.getMainLooper()).post(this::openOtherLoginPage);
            } else if ("34373".equals(errorStr)) {
                new MainThreadHandler(Looper.getMainLooper()).post(this::showRetryDialog);
            }
        }

        private void openOtherLoginPage() {
            RecoverAccountDialog dialog = new RecoverAccountDialog(activity);
            dialog.setType("other");
            dialog.show();
        }

        private void showRetryDialog() {
            ConfirmActionDialog confirm = new ConfirmActionDialog(activity);
            confirm.setType("其他");
            // The dialog gets the task held at this moment, so clearing the field later through
            // the negative action does not change what the positive button runs.
            confirm.setPositiveAction(pendingLoginTask);
            confirm.setNegativeAction(this::clearPendingTask);
            confirm.show();
        }

        private void clearPendingTask() {
            pendingLoginTask = null;
        }

        @Override
        public void onFailure() {
            if (DebugLog.isDebug) {
                DebugLog.e("alex_lg", "onLoginError");
            }
            loginSucceeded = false;
            otherLoginSucceeded = false;
            // With a stored user id the failure turns into an offline login, which reports success
            // with type 0; without one, only the failed state event is posted.
            UserData data = UserDataUtil.buildUserDataFromAccount();
            if (data.getUserId() != 0L) {
                loginOffline(data);
            } else {
                EventBus.getDefault().post(new LoginStateEvent(2));
            }
        }

        @Override
        public void onLoginComplete(boolean isLogin, String partnerId, String guid, String source, String loginMode) {
            if (DebugLog.isDebug) {
                DebugLog.log("onLoginSucceedForSSO", loginMode + " : " + guid);
            }
        }
    };

    public LoginPresenter(LoginViewHost host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    public void clearLoginSucceeded() {
        loginSucceeded = false;
    }

    public void loginWithStoredAccount() {
        UserInfo entity = UserVipHelper.getLoginInfo();
        String username = CommonSettingPrefs.getInstance().getLoveUsername();
        long userId = entity.userId;
        String token = entity.token;
        // Nothing happens unless the id is positive and the token non-empty; the id goes as a
        // decimal string, e.g. 12345 becomes "12345", into the slot loginOnline names password,
        // with the token in extra.
        if (userId > 0L && !TextUtils.isEmpty(token)) {
            loginByAccount(username, userId + "", token);
        }
    }

    public void autoLogin() {
        // Returns at once while loginSucceeded is true or UserVipHelper already has a user id.
        if (loginSucceeded || UserVipHelper.hasUserId()) {
            return;
        }

        UserInfo entity = UserVipHelper.getLoginInfo();
        if (DebugLog.isDebug) {
            DebugLog.e("alex_lg", "entity.uid:" + entity.userId + "|entity.token empty:" + TextUtils.isEmpty(entity.token));
        }

        boolean hasEntityData = !TextUtils.isEmpty(entity.token) && entity.userId > 0;
        if (DebugLog.isDebug) {
            DebugLog.e("alex_lg", "autoLogin");
        }
        if (!hasEntityData) {
            if (DebugLog.isDebug) {
                DebugLog.e("alex_lg", "can't login");
            }
            showAutoLoginFailed();
            CommonSettingPrefs.getInstance().setLoveAutoLogin(false);
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.e("alex_lg", "the new file has data");
        }
        String sessionKey = "";
        String token = entity.token;
        long userId = entity.userId;
        UserData localData = UserDataUtil.buildUserDataFromAccount();
        if (localData != null) {
            if (DebugLog.isDebug) {
                DebugLog.e("alex_lg", "the old file has data");
            }
            // With isFirst true, the saved data, token and user id are stored without reporting a
            // login.
            applyLoginData(localData, true, entity);
            sessionKey = localData.getSessionKey();
        }

        if (!TextUtils.isEmpty(token) && userId > 0L) {
            // The Auto_login flag defaults to false, so without a prior setCanAutoLogin(true) the
            // login is offline; once it is allowed, the flag is cleared before the online attempt,
            // so the next autoLogin goes offline unless the flag is set again.
            if (!canAutoLogin()) {
                if (DebugLog.isDebug) {
                    DebugLog.d("autoLoginByMsg : 4" + canAutoLogin());
                }
                loginOffline(UserDataUtil.buildUserDataFromAccount());
                return;
            }
            setCanAutoLogin(false);
            // An online login needs both a network connection and the service flag; otherwise the
            // saved account is applied offline.
            if (DisplayUtils.isNetworkAvailable(activity) && UserVipHelper.isServiceFlag()) {
                usingSavedSession = true;
                String password = CommonSettingPrefs.getInstance().getLovePassword();
                // A stored password selects the session login and is cleared right after it is
                // queued, so it serves one attempt only; without one, the saved token is sent
                // instead.
                if (!TextUtils.isEmpty(password)) {
                    loginWithSession(sessionKey, password);
                    CommonSettingPrefs.getInstance().clearLovePassword();
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.e("alex_lg", "begin login");
                    }
                    loginByAccount(sessionKey, userId + "", token);
                }
            } else if (userId != 0L) {
                loginOffline(UserDataUtil.buildUserDataFromAccount());
            }
        } else {
            showAutoLoginFailed();
            CommonSettingPrefs.getInstance().setLoveAutoLogin(false);
            EventBus.getDefault().post(new LoginStateEvent(2));
        }
    }

    private void showAutoLoginFailed() {
        BroadcastUtils.send(new Intent("com.zaltatro.android.auto_login_faild"));
    }

    private boolean canAutoLogin() {
        return activity.getSharedPreferences("Auto_login", Context.MODE_PRIVATE).getBoolean("canAutoLogin", false);
    }

    private void loginOffline(UserData data) {
        applyLoginData(data, false, null);
    }

    /**
     * A null entity falls back to the stored login info for the token and user id; with isFirst
     * false the call also counts as a login and passes through loginCallback with type 0.
     */
    private void applyLoginData(UserData data, boolean isFirst, UserInfo entity) {
        if (DebugLog.isDebug) {
            DebugLog.log("brian", "离线登陆isFirst :" + isFirst);
        }
        UserVipHelper.saveUserDataFull(data);
        if (entity == null) {
            entity = UserVipHelper.getLoginInfo();
        }
        UserVipHelper.setToken(entity.token);
        UserVipHelper.setUserId(entity.userId);

        if (!isFirst) {
            if (DebugLog.isDebug) {
                DebugLog.log("brian", "离线登录onLoginSucceed");
            }
            loginCallback.onLoginSuccess(data, 0);
            SlidePreferences.getInstance().putInt("login_type", 0);
            EventBus.getDefault().post(new LoginStateEvent(1));
        }
    }

    private void loginWithSession(String sessionKey, String password) {
        // Dropping any queued message 3 first leaves only this latest request for the work
        // handler, which receives the session key and password as the message object.
        host.getWorkHandler().removeMessages(3);
        UserData data = UserData.newInstance();
        data.setPassword(password);
        data.setSessionKey(sessionKey);
        host.getWorkHandler().obtainMessage(3, data).sendToTarget();
        host.showLoginningView();
    }

    private void loginByAccount(String username, String userId, String password) {
        loginOnline(true, username, userId, password, activity);
        host.showLoginningView();
    }

    public void loginOnline(boolean showDialog, String mobile, String password, String extra, Context context) {
        if (DebugLog.isDebug) {
            DebugLog.log("chris_login_online", "在线登陆");
        }
        errorCode = "";
        // Each call creates a new LoginManager that reports to the shared loginCallback; the retry
        // task captures this manager and the arguments, and turns on setSupportCalm before
        // repeating the login with type 2.
        LoginManager loginManager = new LoginManager();
        loginManager.setListener(loginCallback);
        pendingLoginTask = () -> runOnlineLogin(loginManager, showDialog, mobile, password, extra, context);
        loginManager.loginWithType(showDialog, 2, mobile, password, extra, context);
    }

    private static void runOnlineLogin(LoginManager loginManager, boolean showDialog, String mobile, String password, String extra, Context context) {
        loginManager.setSupportCalm(true);
        loginManager.loginWithType(showDialog, 2, mobile, password, extra, context);
    }

    public static void setCanAutoLogin(boolean enabled) {
        SharedPreferences prefs = KGApplication.getContext().getSharedPreferences("Auto_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("canAutoLogin", enabled);
        // commit writes synchronously, so a canAutoLogin read right after sees the new value; both
        // use the private Auto_login file, through the application context here and the activity
        // there.
        editor.commit();
    }
}
