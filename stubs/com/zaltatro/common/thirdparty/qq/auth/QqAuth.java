// Stand-in for the QQ sign-in SDK's client (as the account-binding view names it). QQ sign-in
// can't be had here: it never signs in, and every request ends in onError without a message.
package com.zaltatro.common.thirdparty.qq.auth;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.common.thirdparty.qq.QqAuthError;

public class QqAuth {
    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    public QqAuth(String appId, Context context) {
        this.appId = appId;
    }

    public void authorize(Activity activity, String scope, QqAuthListener listener) {
        listener.onError(new QqAuthError(null));
    }

    /** Keeps the token until now plus expiresIn seconds. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void getUserInfo(Activity activity, QqAuthListener listener) {
        listener.onError(new QqAuthError(null));
    }
}
