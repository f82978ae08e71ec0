package com.zaltatro.ktv.android.protocol.match;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.match.CompetitionResultEntity;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * The player's latest competition result (the match page's result and immunity dialogs).
 */
public class CompetitionResultRequest extends BaseRequest {

    public interface Callback extends RequestCallback<CompetitionResultEntity> {
    }

    public CompetitionResultRequest(Context context) {
        super(context);
    }

    public void request(long playerId, final Callback callback) {
        putParam("playerId", Long.valueOf(playerId));
        ConfigKey configKey = KtvConfigKeys.competitionMyResultUrl;
        String url = KtvUrlBuilder.buildCompetitionUrl(configKey);
        super.execute3(configKey, url, new ResultListener<CompetitionResultEntity>(CompetitionResultEntity.class) {
            @Override
            public void onSuccess(CompetitionResultEntity data, boolean fromCache) {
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
