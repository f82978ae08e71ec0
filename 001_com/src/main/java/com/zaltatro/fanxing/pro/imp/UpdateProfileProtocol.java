package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * Changes a live user's profile: the nickname, the avatar path, the sex and the location. The
 * modify type tells the server which change is meant (1 the avatar, 2 the nickname).
 */
public class UpdateProfileProtocol extends BaseProtocol {

    public interface Callback extends ResultCallback<Boolean> {
    }

    public UpdateProfileProtocol(Context context) {
        super(context);
    }

    public void updateProfile(long userId, String nickName, String userLogo, int sex, String location,
                              int modifyType, final Callback callback) {
        putParam("userId", userId);
        putParam("nickName", nickName);
        putParam("userLogo", userLogo);
        putParam("sex", sex);
        putParam("location", location);
        putParam("modifyType", modifyType);
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.UPDATE_PROFILE);
        super.requestService(FanxingConfigKeys.UPDATE_PROFILE, url,
                new ResultListener<Boolean>(Boolean.class) {
                    @Override
                    public void deliver(Boolean done, long lastModified) {
                        if (callback != null) {
                            callback.onSuccess(done);
                        }
                    }

                    @Override
                    public void onError(int code, String message, ErrorResponse type) {
                        if (callback != null) {
                            callback.onFailure(code, message, type);
                        }
                    }
                });
    }
}
