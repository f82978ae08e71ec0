/*
 * Fetches the KTV live list through execute3 and relays the parsed KtvLiveList or the error to a
 * LiveListCallback, skipping delivery when the callback is null. The endpoint comes from a field
 * fixed at construction, and allowWifiPrompt is overridden to return false.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvLiveList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * KTV 直播列表请求。
 */
public class LiveListRequest extends BaseRequest {

    /**
     * 直播列表请求回调。
     */
    public interface LiveListCallback extends RequestCallback<KtvLiveList> {
    }

    /**
     * Used both to build the URL and as the key handed to execute3, so changing it moves both
     * together.
     */
    ConfigKey configKey = KtvConfigKeys.homepageKtvLiveUrl;

    /**
     * 创建直播列表请求。
     *
     * @param context 请求上下文
     */
    public LiveListRequest(Context context) {
        super(context);
    }

    /**
     * 获取 KTV 直播列表。
     *
     * @param oCallback 请求回调
     */
    public void fetchLiveList(LiveListCallback oCallback) {
        // This always goes through execute3. No params are put and no cache-first path exists
        // here.
        String url = KtvUrlBuilder.buildHomepageUrl(this.configKey);
        super.execute3(
                configKey,
                url,
                new ResultListener<KtvLiveList>(KtvLiveList.class) {
                    @Override
                    public void onSuccess(KtvLiveList response, boolean fromCache) {
                        // The response is forwarded without a null check, so a null list reaches
                        // onSuccess as it is.
                        if (oCallback != null) {
                            oCallback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ErrorType errorType) {
                        if (oCallback != null) {
                            oCallback.onError(errorCode, errorMessage, errorType);
                        }
                    }
                });
    }

    @Override
    protected boolean allowWifiPrompt() {
        return false;
    }
}
