package com.zaltatro.ktv.android.request.city;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.rank.SLBSProvince;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;
import com.zaltatro.ktv.framework.common.util.PreferenceUtil;

/**
 * 切换城市 - 获取省级城市列表、市级城市列表
 */
public class ProvinceRequest extends BaseRequest {

	/** When set, loadProvinces skips the cache and fetches from the network at once. */
	private boolean forceRefresh;
	
	public ProvinceRequest(Context context) {
		super(context);

		// Lets cached data stand in when the request fails.
		setAllowCacheOnError(true);
	}

	public interface ProvinceListener extends 
			RequestCallback<SLBSProvince> {
	}

	/**
	 * Starts from the cache, unless a refresh is forced. The network is otherwise reached only from
	 * the callback, either on a cache error or when the cached copy is outdated.
	 */
	public void loadProvinces(final ProvinceListener listener) {
		final ConfigKey key = KtvConfigKeys.rankLbsGetCityListUrl;
		final String url = KtvUrlBuilder.buildRankUrl(key);
		final ResultListener<SLBSProvince> callback = new ResultListener<SLBSProvince>(SLBSProvince.class) {

			@Override
			public void onSuccess(SLBSProvince data,
					boolean fromCache) {
				
				if (listener != null) {
					listener.onSuccess(data);
				}
				
				// The listener has already received the cached copy. A refetch happens only when
				// the stored newCityVersion is higher. With nothing stored the default 0 triggers
				// none unless the cached version is negative.
				if (fromCache && data != null) {
					int cityVersion = PreferenceUtil.getInt("newCityVersion", 0);
					if (cityVersion > data.getCityVersion()) {
						ProvinceRequest.this.execute3(key, url, null);
					}
				}
			}

			@Override
			public void onError(int rspCode, String msg, ErrorType errorType) {
				// A cache error is not passed to the listener. A network fetch is started instead.
				if (errorType == ErrorType.cache) {
					ProvinceRequest.this.execute3(key, url, null);
				} else if (listener != null) {
					listener.onError(rspCode, msg, errorType);
				}
			}
		};
		
		super.setCallback(callback);
		if (forceRefresh) {
			super.execute3(key, url, callback);
		} else {
			super.loadCached(key);
		}
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
	
	@Override
	protected boolean useCacheFirst() {
		return true;
	}
}
