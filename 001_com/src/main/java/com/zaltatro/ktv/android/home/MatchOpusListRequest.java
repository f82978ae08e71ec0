/*
 * Loads the competition top-opus list in two ways: fetchMatchOpusList runs executeRequest and
 * records APM data for the homepage match slot on success, while refreshMatchOpusList registers a
 * plain listener and loads through loadCachedData. Both relay results to a MatchOpusCallback,
 * whose extra error variant carries a count and is fed only by the fetch path's listener. Both
 * methods use the same config key; the overrides reject empty data, return false for the Wi-Fi
 * prompt and give a cache timeout of 900000.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvMatchOpusList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * 比赛作品列表请求。
 *
 * <p>通过 {@link #fetchMatchOpusList} 请求成功后会上报 APM 数据。
 */
public class MatchOpusListRequest extends BaseRequest {

    /**
     * 比赛作品列表请求回调。
     */
    public interface MatchOpusCallback {
        /**
         * 请求成功回调。
         *
         * @param response 比赛作品列表
         */
        void onSuccess(KtvMatchOpusList response);

        /**
         * 请求错误回调。
         *
         * @param errorCode 错误码
         * @param errorMessage 错误信息
         * @param errorType 错误类型
         */
        void onError(int errorCode, String errorMessage, ErrorType errorType);

        /**
         * 带附加数值的请求错误回调。
         *
         * @param errorCode 错误码
         * @param errorMessage 错误信息
         * @param errorType 错误类型
         * @param count 附加数值
         */
        void onErrorWithCount(int errorCode, String errorMessage,
                ErrorType errorType, int count);
    }

    /**
     * Both loading methods pass this same key to the base class.
     */
    ConfigKey configKey = KtvConfigKeys.rankCompOpusTop10Url;

    /**
     * 创建比赛作品列表请求。
     *
     * @param context 请求上下文
     */
    public MatchOpusListRequest(Context context) {
        super(context);
    }

    /**
     * 拉取比赛作品列表。
     *
     * @param oCallback 请求回调
     */
    public void fetchMatchOpusList(MatchOpusCallback oCallback) {
        String url = KtvUrlBuilder.buildHomepageUrl(this.configKey);
        ResultListener<KtvMatchOpusList> oListener = new ResultListener<KtvMatchOpusList>(KtvMatchOpusList.class) {
            @Override
            public void onSuccess(KtvMatchOpusList response, boolean fromCache) {
                // The "para" value records where the data came from: "1" when fromCache is true
                // and "2" for a fresh response, added to the APM record before it is flagged and
                // ended.
                if (fromCache) {
                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_MATCH, "para", "1");
                } else {
                    ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KTV_HOMEPAGE_MATCH, "para", "2");
                }
                // Reporting runs before the callback, so the APM record is flagged successful and
                // ended even when oCallback is null or throws.
                ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_HOMEPAGE_MATCH, true);
                ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_HOMEPAGE_MATCH, -2L);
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

            // Overriding deliverError routes the four-argument error form to onErrorWithCount,
            // while the three-argument form still goes through onError above.
            @Override
            public void deliverError(int errorCode, String errorMessage,
                    ErrorType errorType, int count) {
                if (oCallback != null) {
                    oCallback.onErrorWithCount(errorCode, errorMessage, errorType, count);
                }
            }
        };
        // The same status code BannerRequest sets; the listener in refreshMatchOpusList does not
        // set one.
        oListener.setStatusCode(1);
        super.executeRequest(configKey, url, true, oListener);
    }

    @Override
    protected ApmDataEnum getApmEnum() {
        return ApmDataEnum.APM_KTV_HOMEPAGE_MATCH;
    }

    /**
     * Returns false, as NearbyOpusRequest, OpusPageRequest and RecOpusListRequest also do;
     * BannerRequest instead checks for a null payload in its own listener.
     */
    @Override
    protected boolean allowEmptyData() {
        return false;
    }

    /**
     * 通过缓存加载拉取比赛作品列表。
     *
     * @param oCallback 请求回调
     */
    public void refreshMatchOpusList(MatchOpusCallback oCallback) {
        // This listener reports nothing to APM and does not override deliverError, so a refresh
        // never reaches onErrorWithCount through it and the APM record is left to the fetch path.
        setCallback(
                new ResultListener<KtvMatchOpusList>(KtvMatchOpusList.class) {
                    @Override
                    public void onSuccess(KtvMatchOpusList response, boolean fromCache) {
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
        // loadCachedData takes only the key and a flag, which is why the listener is registered
        // just before it.
        loadCachedData(this.configKey, true);
    }

    @Override
    protected boolean allowWifiPrompt() {
        return false;
    }

    /**
     * Given in the same unit as NearbyOpusRequest's 300000, so entries for this list are allowed
     * to last three times as long.
     */
    @Override
    protected long getCacheTimeout() {
        return 900000;
    }
}
