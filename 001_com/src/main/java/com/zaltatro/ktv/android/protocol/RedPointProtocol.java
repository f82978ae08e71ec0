package com.zaltatro.ktv.android.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.accompany.ResponseResult;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * Asks the karaoke service for the red-dot count of the player page's microphone button: the new
 * accompaniments of a song (by its collection id and name) for a player
 * (microphoneRedPointNumUrl).
 */
public class RedPointProtocol extends BaseRequest {

    public interface Callback {
        void onSuccess(ResponseResult response);

        void onFail(int errorCode, String msg, ErrorType info);
    }

    public RedPointProtocol(Context context) {
        super(context);
    }

    public void request(long playerId, long collectionId, String songName, final Callback callback) {
        putParam("playerId", Long.valueOf(playerId));
        putParam("collectionId", Long.valueOf(collectionId));
        putParam("songName", (Object) songName);

        final ConfigKey key = KtvConfigKeys.microphoneRedPointNumUrl;
        final String url = KtvUrlBuilder.buildSingUrl(key);
        super.execute3(key, url, new ResultListener<ResponseResult>(ResponseResult.class) {

            @Override
            public void onSuccess(ResponseResult response, boolean fromCache) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int errorCode, String msg, ErrorType errorType) {
                if (callback != null) {
                    callback.onFail(errorCode, msg, errorType);
                }
            }
        });
    }
}
