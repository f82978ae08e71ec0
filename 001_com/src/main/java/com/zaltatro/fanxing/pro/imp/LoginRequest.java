package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.beans.SLogin;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * Signs the account into the live service with its user name, kugou id, third platform, app id
 * and token.
 */
public class LoginRequest extends BaseProtocol {

    public interface LoginListener {
        void onSuccess(SLogin login);

        void onError(int code, String message, ErrorResponse errorResponse);
    }

    public LoginRequest(Context context) {
        super(context);
    }

    public void request(String userName, long kugouId, int platform, int appId, String token,
                        final LoginListener listener) {
        putParam("userName", userName);
        putParam("kugouId", kugouId);
        putParam("thirdPlatform", platform);
        putParam("appId", appId);
        putParam("token", token);
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.LOGIN);
        super.requestService(FanxingConfigKeys.LOGIN, url, new ResultListener<SLogin>(SLogin.class) {
            @Override
            public void deliver(SLogin login, long lastModified) {
                if (listener != null) {
                    listener.onSuccess(login);
                }
            }

            @Override
            public void onError(int code, String message, ErrorResponse type) {
                if (listener != null) {
                    listener.onError(code, message, type);
                }
            }
        });
    }
}
