/*
 * Logs a user in through LoginRequest and turns the asynchronous result into side effects plus one
 * LoginCallback report. On error it resets the VIP helper's user id to 0. Depending on the code,
 * it may post an EventBus event or show a toast, and it then reports false. On success with a
 * body, it stores a timestamp, records statistics, sets the user id and hands the callback to
 * GlobalUserManager for the follow-up user-info load. A null body is reported as a failure. Logout
 * only clears GlobalUserManager's user info.
 */
package com.zaltatro.fanxing.user;

import android.content.Context;

import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.entity.SealUserEvent;
import com.zaltatro.fanxing.base.entity.StopServiceEvent;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.constant.StatKeys;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.beans.SLogin;
import com.zaltatro.fanxing.pro.imp.LoginRequest;

import de.greenrobot.event.EventBus;

public class UserManager2 {
    public interface LoginCallback {
        void onLoginResult(boolean success);
    }

    /**
     * postEvents gates only the two EventBus posts; the toast and the callback do not depend on
     * it. loginCallback may be null. Besides being sent with the request, accountId is only used
     * as the value of the success statistic.
     */
    public void login(final Context context, String ticket, long accountId, int type, int subType, String extra, final boolean postEvents, final LoginCallback loginCallback) {
        new LoginRequest(context).request(ticket, accountId, type, subType, extra, new LoginRequest.LoginListener() {
            @Override
            public void onError(int code, String message, ErrorResponse errorResponse) {
                FanxingStatistics.onEvent(context, "fx_login_error");
                if (DebugLog.enabled) {
                    DebugLog.logMessage("GlobalUser", "msg:" + message + ",type:" + errorResponse.name() + ";code:" + code);
                }
                // The id is reset before any branch on the code, so every error leaves the helper
                // at 0 whatever the code is.
                UserVipHelper.setUserId(0L);
                // Codes 1, 7 and 13 skip all events and toasts and go straight to the callback.
                if (code != 1 && code != 7 && code != 13) {
                    if (code != 1100108 && code != 1100107 && code != 1100109 && code != 10010 && code != 1100110) {
                        // 1100008 posts StopServiceEvent when postEvents is set, and 1111016 is
                        // silent. Any code not listed in these conditions shows the fx_no_userinfo
                        // toast; for example, code 500 shows it.
                        if (code == 1100008) {
                            if (postEvents) {
                                EventBus.getDefault().post(new StopServiceEvent());
                            }
                        } else if (code != 1111016) {
                            if (DebugLog.enabled) {
                                DebugLog.logMessage("GlobalUser", "用户登陆失败  code:" + code);
                            }
                            ToastUtils.showToast(context, context.getResources().getString(R.string.fx_no_userinfo));
                        }
                    } else if (postEvents) {
                        // sealed / banned account codes
                        EventBus.getDefault().post(new SealUserEvent(message));
                    }
                }
                // Every error path reaches this point, so the callback gets exactly one false per
                // error.
                LoginCallback callback = loginCallback;
                if (callback != null) {
                    callback.onLoginResult(false);
                }
            }

            @Override
            public void onSuccess(SLogin sLogin) {
                CommonSettingPrefs.getInstance().setLoadingFanxingTimeStamp(System.currentTimeMillis());
                if (DebugLog.enabled) {
                    DebugLog.logEvent("UserManager", "用户登陆成功");
                }
                FanxingStatistics.onEventWithValue(context, StatKeys.LOGIN_SUCCESS, String.valueOf(accountId));
                if (sLogin != null) {
                    if (sLogin.getIsNew() == 1) {
                        FanxingStatistics.onEvent(context, StatKeys.NEW_USER_LOGIN);
                    }
                    UserVipHelper.setUserId(sLogin.getUserId());
                    int userThirdPlatform = CommonSettingPrefs.getInstance().getUserThirdPlatform();
                    if (DebugLog.enabled) {
                        DebugLog.logEvent("UserManager", "login->success->platformId:" + userThirdPlatform + ";getIsNew:" + sLogin.getIsNew());
                    }
                    // Only a new user (getIsNew 1) on platform 1 or 3 goes to
                    // updateThirdPlatformUserInfo. For example, platform 3 with isNew 1 takes that
                    // path, while platform 3 with isNew 0, or platform 2 with isNew 1, refreshes
                    // user info. Either way the callback is passed on, not called here, and the
                    // early return skips the null-body failure path.
                    if ((userThirdPlatform != 1 && userThirdPlatform != 3) || sLogin.getIsNew() != 1) {
                        GlobalUserManager.refreshUserInfo(context, true, loginCallback);
                        return;
                    } else {
                        GlobalUserManager.updateThirdPlatformUserInfo(context, loginCallback);
                        return;
                    }
                }
                // A null SLogin carries no user, so it is reported to the callback as a failed
                // login and logs the same statistic as one.
                FanxingStatistics.onEvent(context, "fx_login_error");
                LoginCallback callback = loginCallback;
                if (callback != null) {
                    callback.onLoginResult(false);
                }
            }
        });
    }

    /**
     * context is not used.
     */
    public void logout(Context context) {
        GlobalUserManager.clearUserInfo();
    }
}
