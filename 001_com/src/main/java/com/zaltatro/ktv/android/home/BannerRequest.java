/*
 * Fetches the homepage banner entity and passes it to a BannerCallback, by a network call through
 * execute3 or by a cached load, as the caller's flag selects. fetchBanner wraps the caller's
 * callback in a ResultListener that turns a null success payload into a protocol error, so
 * onSuccess on the callback receives only non-null entities. The overrides return false for
 * allowWifiPrompt, true for useCacheFirst and the banner APM key for getApmEnum.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvMainSpreadEntity;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * 首页推广位请求。
 *
 * <p>用于获取 banner 数据，响应为空时按协议错误回调。
 */
public class BannerRequest extends BaseRequest {

    /**
     * Reassigned at the start of every fetchBanner call, so it matches the URL built next to it
     * and the key handed to execute3 or loadCached.
     */
    private ConfigKey configKey;

    /**
     * 首页推广位请求回调。
     */
    public interface BannerCallback {
        /**
         * 请求成功回调。
         *
         * @param response banner 数据
         */
        void onSuccess(KtvMainSpreadEntity response);

        /**
         * 请求错误回调。
         *
         * @param status 错误码
         * @param msg 错误信息
         * @param errorType 错误类型
         */
        void onError(int status, String msg, ErrorType errorType);
    }

    /**
     * 创建 banner 请求。
     *
     * @param context 请求上下文
     */
    public BannerRequest(Context context) {
        super(context);
    }

    /**
     * 获取上架 banner 信息。
     *
     * @param oCallback 请求回调
     * @param isUseCache 是否通过缓存加载
     */
    public void fetchBanner(BannerCallback oCallback, boolean isUseCache) {
        this.configKey = KtvConfigKeys.activityHomepageSpreadListUrl;
        String url = KtvUrlBuilder.buildHomepageUrl(this.configKey);
        ResultListener<KtvMainSpreadEntity> oListener = new ResultListener<KtvMainSpreadEntity>(KtvMainSpreadEntity.class) {
            @Override
            public void onSuccess(KtvMainSpreadEntity response, boolean fromCache) {
                if (oCallback != null) {
                    if (response != null) {
                        oCallback.onSuccess(response);
                    } else {
                        // This onError is the listener's own, so a null payload takes the same
                        // route as a server error and reaches oCallback as status -1 with
                        // ErrorType.protocol; with a null oCallback nothing is delivered.
                        onError(-1, "获取上架banner信息失败", ErrorType.protocol);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, ErrorType errorType) {
                if (oCallback != null) {
                    oCallback.onError(errorCode, errorMessage, errorType);
                }
            }
        };
        oListener.setStatusCode(1);
        // With caching off the request goes straight to execute3 and returns, so setCallback is
        // never called on this path.
        if (!isUseCache) {
            super.execute3(this.configKey, url, oListener);
            return;
        }
        // loadCached is handed only the key, so the listener is registered first; swapping these
        // two lines would start the load before this call's listener is in place.
        setCallback(oListener);
        loadCached(this.configKey);
    }

    @Override
    protected boolean allowWifiPrompt() {
        return false;
    }

    @Override
    protected boolean useCacheFirst() {
        return true;
    }

    @Override
    protected ApmDataEnum getApmEnum() {
        return ApmDataEnum.APM_KTV_HOMEPAGE_BANNER;
    }
}
