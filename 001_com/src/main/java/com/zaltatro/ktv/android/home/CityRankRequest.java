/*
 * Fetches a city rank list for one city code and relays it to a CityRankListener, with two entry
 * points over the one key held in configKey3. The three-argument loadCityRank builds the homepage
 * URL and calls executeRequest with the caller's refresh flag. The two-argument form sets the
 * callback and then calls loadCachedData. Both put cityCode into the params first. The overrides
 * tell the base class to use the cache first, to reject empty data, to skip the Wi-Fi prompt, and
 * which cache timeout to use.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvRankList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * 请求同城榜单数据
 *
 */
public class CityRankRequest extends BaseRequest {
 
    /**
     * Set once in the constructor and read by both loads, so cached and fetched data share one
     * key.
     */
    ConfigKey configKey3;
    
    public CityRankRequest(Context context) {
        super(context);
        configKey3 = KtvConfigKeys.homepageCityGiftPlayerListTop3Url;
    }

    public interface CityRankListener extends RequestCallback<KtvRankList> {};

    public void loadCityRank(int cityCode, boolean isRefresh, final CityRankListener listener) {

        putParam("cityCode",Integer.valueOf(cityCode));
        
        // The URL is built only for the fetch path; the cached path needs just the key.
        final String url = KtvUrlBuilder.buildHomepageUrl(configKey3);

        ResultListener<KtvRankList> callback = new ResultListener<KtvRankList>(KtvRankList.class) {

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

        super.executeRequest(configKey3, url, isRefresh, callback);
    }
    
    /** 加载缓存数据 */
    public void loadCityRank(int cityCode,
            final CityRankListener listener) {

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

        // The callback must be set before loadCachedData, since that call takes no callback of its
        // own.
        super.setCallback(callback);
        loadCachedData(configKey3,true);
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
		// 3600*1000 = 3,600,000, which is one hour when read as milliseconds.
		return 3600*1000;
	}
}
