// Stand-in for the QQ sign-in SDK's client (as the login view names it). QQ sign-in can't be had
// here: it never signs in, and every request ends in onError without a message.
package com.zaltatro.common.sdk.qq.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.sdk.qq.QqUiError;

public class QqAuthClient {
    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    public QqAuthClient(String appId, Context context) {
        this.appId = appId;
    }

    public void login(Activity activity, String scope, QqApiListener listener) {
        listener.onError(new QqUiError(null));
    }

    /** Keeps the token until now plus expiresIn seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** A token and an open id are set and the token has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                && System.currentTimeMillis() < expiresAt;
    }

    /** The answer of QQ's sign-in page; no sign-in page opens here, so it ends in onError. */
    public void handleLoginData(Intent data, QqApiListener listener) {
        listener.onError(new QqUiError(null));
    }

    public void getUserInfo(Activity activity, QqApiListener listener) {
        listener.onError(new QqUiError(null));
    }
}
