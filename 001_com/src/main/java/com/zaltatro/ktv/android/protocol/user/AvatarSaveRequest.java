package com.zaltatro.ktv.android.protocol.user;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * Saves an uploaded image's url as the current player's avatar (updateAvatarV2Url).
 */
public class AvatarSaveRequest extends BaseRequest {

    public interface ResultCallback {
        void onSuccess(Boolean result);

        void onFailure(int code, String errMsg, ErrorType type);
    }

    public AvatarSaveRequest(Context context) {
        super(context);
    }

    public void save(String avatarUrl, final ResultCallback callback) {
        putParam("playerId", Long.valueOf(KtvUserSession.getPlayerId()));
        putParam("headImg", (Object) avatarUrl);

        final ConfigKey key = KtvConfigKeys.updateAvatarV2Url;
        final String url = KtvUrlBuilder.buildSingUrl(key);
        super.execute3(key, url, new ResultListener<Boolean>(Boolean.class) {

            @Override
            public void onSuccess(Boolean data, boolean fromCache) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int rspCode, String msg, ErrorType errorType) {
                if (callback != null) {
                    callback.onFailure(rspCode, msg, errorType);
                }
            }
        });
    }
}
