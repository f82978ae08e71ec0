package com.zaltatro.ktv.android.protocol;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.main.entity.KtvExpressionConfigInfo;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * Loads the ktv emoji set (KtvConfigKeys.commonGetKtvEmojiUrl) for a user.
 */
public class ExpressionConfigRequest extends BaseRequest {

    public ExpressionConfigRequest(Context context) {
        super(context);
    }

    public void request(long userId, final Callback callback) {
        final ConfigKey key = KtvConfigKeys.commonGetKtvEmojiUrl;
        final String url = KtvUrlBuilder.buildSingUrl(key);
        putParam("userId", Long.valueOf(userId));
        super.execute3(key, url, new ResultListener<KtvExpressionConfigInfo>(KtvExpressionConfigInfo.class) {
            @Override
            public void onSuccess(KtvExpressionConfigInfo info, boolean fromCache) {
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }

            @Override
            public void onError(int errorCode, String err, ErrorType errorType) {
                if (callback != null) {
                    callback.onError(errorCode, err, errorType);
                }
            }
        });
    }

    public interface Callback extends RequestCallback<KtvExpressionConfigInfo> {
    }
}
