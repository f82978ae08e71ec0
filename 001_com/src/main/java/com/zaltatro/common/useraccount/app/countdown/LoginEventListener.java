package com.zaltatro.common.useraccount.app.countdown;

import com.zaltatro.common.useraccount.entity.UserInfo;
import com.zaltatro.common.wxapi.WeixinLoginHelper.WeixinAccessToken;

/**
 * The steps of a WeChat authorization as CountdownTimer reports them: the request went out
 * (onReady), WeChat answered with a token (onResponse) and the user behind it is known
 * (onUserLoaded), or it failed (onFailure with WeChat's error code) or was cancelled (onCancel);
 * onFinish ends each run. The other members are the presenter's own controls.
 */
public interface LoginEventListener {

    void onReady();

    void onFailure(int errCode);

    void onCancel();

    void onFinish();

    void onResponse(WeixinAccessToken token);

    void onUserChanged(UserInfo user);

    void onUserLoaded(UserInfo user);

    void release();

    void retryLogin();
}
