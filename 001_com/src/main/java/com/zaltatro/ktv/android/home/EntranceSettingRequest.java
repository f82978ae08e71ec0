/*
 * Requests the homepage entrance settings with a single network call through execute3 and passes
 * the parsed KtvEntranceSettingInfo, or the error, straight to an EntranceSettingCallback. Unlike
 * BannerRequest it has no cache path and no null check, so a null payload reaches onSuccess as it
 * is.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvEntranceSettingInfo;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * 首页入口配置请求。
 */
public class EntranceSettingRequest extends BaseRequest {

    /**
     * 入口配置请求回调。
     */
    public interface EntranceSettingCallback extends RequestCallback<KtvEntranceSettingInfo> {
    }

    /**
     * Package-private and set at construction; fetchEntranceSetting builds its URL from it and
     * also passes it to execute3, so both name the same endpoint.
     */
    ConfigKey configKey = KtvConfigKeys.homepageSinglematchSettingUrl;

    /**
     * 创建入口配置请求。
     *
     * @param context 请求上下文
     */
    public EntranceSettingRequest(Context context) {
        super(context);
    }

    /**
     * 获取入口配置。
     *
     * @param oCallback 请求回调
     */
    public void fetchEntranceSetting(EntranceSettingCallback oCallback) {
        String url = KtvUrlBuilder.buildHomepageUrl(this.configKey);
        super.execute3(
                configKey,
                url,
                new ResultListener<KtvEntranceSettingInfo>(KtvEntranceSettingInfo.class) {
                    @Override
                    public void onSuccess(KtvEntranceSettingInfo response, boolean fromCache) {
                        // With a null callback the result is dropped silently, on the success path
                        // and the error path alike.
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

    /**
     * Returns false for every call, as BannerRequest, LiveListRequest and MatchOpusListRequest
     * also do.
     */
    @Override
    protected boolean allowWifiPrompt() {
        return false;
    }
}
