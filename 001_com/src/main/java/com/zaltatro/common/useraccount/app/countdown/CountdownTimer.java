package com.zaltatro.common.useraccount.app.countdown;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.useraccount.entity.UserInfo;
import com.zaltatro.common.wxapi.WeixinLoginHelper;
import com.zaltatro.viper.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Runs one WeChat authorization for a login, the way ThirdLoginView does: sends the request and
 * waits for WXEntryActivity's answer, then exchanges the code for the token and user off the main
 * thread, and reports each step to the listener on the main thread. reset forgets a run still
 * waiting, so its late answer is dropped.
 */
public class CountdownTimer {

    private final LoginEventListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Counts the runs; an answer belongs to the run that was current when it was asked for. */
    private volatile int run;

    public CountdownTimer(LoginEventListener listener) {
        this.listener = listener;
    }

    public void start() {
        final int current = ++run;
        final WeixinLoginHelper helper = new WeixinLoginHelper(KGCommonApplication.getContext());
        WXEntryActivity.setWXLoginResultListener(new WXEntryActivity.WxLoginResultListener() {
            @Override
            public void onLoginResult(BaseResp resp) {
                if (current != run) {
                    return;
                }
                if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
                    exchange(current, helper, ((SendAuth.Resp) resp).code);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    post(current, new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel();
                            listener.onFinish();
                        }
                    });
                } else {
                    final int errCode = resp.errCode;
                    post(current, new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(errCode);
                            listener.onFinish();
                        }
                    });
                }
            }
        });
        helper.sendAuthRequest();
        listener.onReady();
    }

    /** Forgets the run still waiting; a new start begins a new one. */
    public void reset() {
        run++;
        WXEntryActivity.setWXLoginResultListener(null);
    }

    private void exchange(final int current, final WeixinLoginHelper helper, final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final WeixinLoginHelper.WeixinUserInfo info = helper.requestUserInfo(code);
                final WeixinLoginHelper.WeixinAccessToken token = info.accessToken;
                post(current, new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(token);
                        if (info.failed || token == null || TextUtils.isEmpty(info.openId)) {
                            listener.onFailure(BaseResp.ErrCode.ERR_AUTH_DENIED);
                        } else {
                            listener.onUserLoaded(new UserInfo(code, token.accessToken, info.nickname));
                        }
                        listener.onFinish();
                    }
                });
            }
        }, "wechat-login").start();
    }

    private void post(final int current, final Runnable action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (current == run) {
                    action.run();
                }
            }
        });
    }
}
