/*
 * Fetches a same-city rank list for one city code under rankCityWealthTop3Url and relays it to a
 * SameCityRankListener. The fetch overload calls executeRequest with the caller's refresh flag.
 * The cached overload sets the callback and calls loadCachedData. Only the fetch overload reports
 * to ApmReporter under APM_KTV_HOMEPAGE_SAMECITY, tagging the source and ending the measure before
 * the listener runs. The overrides ask for the cache first, reject empty data, suppress the Wi-Fi
 * prompt and set a cache timeout.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvRankList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

public class SameCityRankRequest extends BaseRequest {
    

    /**
     * Set once in the constructor; both overloads use this key.
     */
    ConfigKey configKey4;

    public SameCityRankRequest(Context context) {
        super(context);
        configKey4 = KtvConfigKeys.rankCityWealthTop3Url;
    }

    public interface SameCityRankListener extends
            RequestCallback<KtvRankList> {
    }

    public void loadSameCityRank(int cityCode,boolean isRefresh,
            final SameCityRankListener listener) {

        putParam("cityCode",Integer.valueOf(cityCode));

        final String url = KtvUrlBuilder.buildHomepageUrl(configKey4);

        ResultListener<KtvRankList> callback = new ResultListener<KtvRankList>(

                KtvRankList.class) {

            @Override
            public void onSuccess(KtvRankList data, boolean fromCache) {
                //缓存也正常上报
                if (fromCache) {
                    ApmReporter.getInstance().addKeyValue(
                            ApmDataEnum.APM_KTV_HOMEPAGE_SAMECITY, "para", "1");
                } else {
                    ApmReporter.getInstance().addKeyValue(
                            ApmDataEnum.APM_KTV_HOMEPAGE_SAMECITY, "para", "2");
                }
                ApmReporter.getInstance().reportFlag(
                        ApmDataEnum.APM_KTV_HOMEPAGE_SAMECITY, true);
                ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_HOMEPAGE_SAMECITY, -2L);
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(int rspCode, String msg, ErrorType errorType) {
                if (listener != null) {
                    listener.onError(rspCode, msg, errorType);
                }
            }
        };

        // isRefresh is passed through unchanged; what it does to cache use is left to
        // executeRequest.
        super.executeRequest(configKey4, url, isRefresh, callback);
    }

    /** 加载缓存数据 */
    public void loadSameCityRank(int cityCode,
            final SameCityRankListener listener) {

        putParam("cityCode",Integer.valueOf(cityCode));

        ResultListener<KtvRankList> callback = new ResultListener<KtvRankList>(
                KtvRankList.class) {

            @Override
            public void onSuccess(KtvRankList data, boolean fromCache) {
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onError(int rspCode, String msg, ErrorType errorType) {
                if (listener != null) {
                    listener.onError(rspCode, msg, errorType);
                }
            }
        };

        // The callback is set before loadCachedData, which takes none of its own. This path does
        // no APM reporting.
        super.setCallback(callback);
        loadCachedData(configKey4,true);
    }
    
    @Override
    protected ApmDataEnum getApmEnum() {
        // Matches the entry that the fetch callback reports to.
        return ApmDataEnum.APM_KTV_HOMEPAGE_SAMECITY;
    }

    @Override
    protected boolean useCacheFirst() {
        return true;
    }
    
    @Override
    protected boolean allowEmptyData() {
        return false;
    }
    
    @Override
    protected boolean allowWifiPrompt() {
        return false;
    }

	@Override
	protected long getCacheTimeout() {
		// 3,600,000, which is one hour when read as milliseconds.
		return 3600*1000;
	}
}
