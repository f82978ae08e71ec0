package com.zaltatro.ktv.android.protocol.match;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.match.JudgeSelectResult;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * The result of the player's judge selection in the competition.
 */
public class JudgeResultRequest extends BaseRequest {

    public interface Callback extends RequestCallback<JudgeSelectResult> {
    }

    public JudgeResultRequest(Context context) {
        super(context);
    }

    public void request(long playerId, final Callback callback) {
        putParam("playerId", Long.valueOf(playerId));
        ConfigKey configKey = KtvConfigKeys.competitionMySelectResultUrl;
        String url = KtvUrlBuilder.buildCompetitionUrl(configKey);
        super.execute3(configKey, url, new ResultListener<JudgeSelectResult>(JudgeSelectResult.class) {
            @Override
            public void onSuccess(JudgeSelectResult data, boolean fromCache) {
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
