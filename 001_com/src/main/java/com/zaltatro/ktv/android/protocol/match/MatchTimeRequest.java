package com.zaltatro.ktv.android.protocol.match;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.match.MatchTimeConfigure;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * The competition's time table (rest period, result and vote stop times).
 */
public class MatchTimeRequest extends BaseRequest {

    public interface Callback extends RequestCallback<MatchTimeConfigure> {
    }

    public MatchTimeRequest(Context context) {
        super(context);
    }

    public void request(final Callback callback) {
        ConfigKey configKey = KtvConfigKeys.competitionTimeUrl;
        String url = KtvUrlBuilder.buildCompetitionUrl(configKey);
        super.execute3(configKey, url, new ResultListener<MatchTimeConfigure>(MatchTimeConfigure.class) {
            @Override
            public void onSuccess(MatchTimeConfigure data, boolean fromCache) {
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
