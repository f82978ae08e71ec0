package com.zaltatro.fanxing.pro.imp;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

/**
 * Fetches the live profile of the account with the given kugou id.
 */
public class UserInfoFetcher extends BaseProtocol {

    public interface Callback extends ResultCallback<SGetUserInfo> {
    }

    public UserInfoFetcher(Context context) {
        super(context);
    }

    public void fetch(long kugouId, int roomId, int type, final Callback callback) {
        putParam("kugouId", kugouId);
        putParam("roomId", roomId);
        putParam("type", type);
        String url = ConfigManager2.getInstance().getString(FanxingConfigKeys.USER_INFO);
        super.requestService(FanxingConfigKeys.USER_INFO, url,
                new ResultListener<SGetUserInfo>(SGetUserInfo.class) {
                    @Override
                    public void deliver(SGetUserInfo info, long lastModified) {
                        if (callback != null) {
                            callback.onSuccess(info);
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
