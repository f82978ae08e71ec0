package com.zaltatro.ktv.android.protocol.song;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.song.songs.RespSongSpecify;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * The song with the given song id.
 */
public class SongSpecifyRequest extends BaseRequest {

    public interface Callback extends RequestCallback<RespSongSpecify> {
    }

    public SongSpecifyRequest(Context context) {
        super(context);
    }

    public void request(int scid, final Callback callback) {
        putParam("scid", Integer.valueOf(scid));
        ConfigKey configKey = KtvConfigKeys.songSpecifyV2Url;
        String url = KtvUrlBuilder.buildSongDoUrl(configKey);
        super.execute3(configKey, url, new ResultListener<RespSongSpecify>(RespSongSpecify.class) {
            @Override
            public void onSuccess(RespSongSpecify data, boolean fromCache) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, ErrorType errorType) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage, errorType);
                }
            }
        });
    }
}
