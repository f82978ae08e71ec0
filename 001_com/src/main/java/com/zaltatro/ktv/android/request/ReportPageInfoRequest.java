/*
 * Requests the page-key list, with pageKeyVersion as a parameter, either from the disk cache alone
 * or from the network. useCacheFirst makes network fetches build a cache key so successful data
 * gets stored. useCacheFallback makes network errors try the cached copy instead.
 */
package com.zaltatro.ktv.android.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.scommon.ReportPageInfo;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.framework.common.util.PreferenceUtil;

public class ReportPageInfoRequest extends BaseRequest {
	public ReportPageInfoRequest(Context context) {
		super(context);
		setAllowCacheOnError(true);
	}

	public void requestPageInfo(final ReportPageInfoCallback callback, int pageKeyVersion, boolean useCache){

		ConfigKey key = KtvConfigKeys.statsApmPagekeyListUrl;
		String url = KtvUrlBuilder.buildHomepageUrl(key);
		// This parameter feeds the cache key, so each version has its own cache entry.
		putParam("pageKeyVersion", pageKeyVersion);
		ResultListener<ReportPageInfo> listener = new ResultListener<ReportPageInfo>(ReportPageInfo.class) {

			@Override
			public void onSuccess(ReportPageInfo entity, boolean fromCache) {
				if(callback != null){
					callback.onSuccess(entity);
					// Only a network result updates the stored version, so a cached copy cannot
					// overwrite it.
					if(!fromCache && entity != null){
						PreferenceUtil.putInt("newPageInfoVersion",entity.getPageKeyVersion());
					}
				}
			}

			@Override
			public void onError(int errorCode, String err, ErrorType errorType) {
				if(callback != null){
					callback.onError(errorCode, err, errorType);
				}
			}
		};
		if(useCache) {
			// loadCached takes no listener and delivers through the callback field, so the
			// listener must be set first.
			setCallback(listener);
			// An empty cache reports error -14 as a cache error, which goes straight to onError
			// instead of falling back again.
			super.loadCached(key);
		} else {
			execute3(key, url, listener);
		}
	}

	@Override
	protected boolean useCacheFirst() {
		return true;
	}

	@Override
	protected boolean useCacheFallback() {
		return true;
	}

	public interface ReportPageInfoCallback extends RequestCallback<ReportPageInfo> {
	}
}
