/*
 * Fetches the app-init data from a homepage URL built from its config key and passes the parsed
 * response to an optional callback. Because the constructor turns on allowCacheOnError,
 * no-network, wifi-only and bad-URL cases return quietly without reaching the callback.
 */
package com.zaltatro.ktv.android.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.AppInitResponse;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;

public class AppInitRequest extends BaseRequest {

	public AppInitRequest(Context context) {
		super(context);
		setAllowCacheOnError(true);
	}

	public void requestAppInit(final AppInitCallback callback){
		ConfigKey key = KtvConfigKeys.appInitUrl;
		String url = KtvUrlBuilder.buildHomepageUrl(key);

		// Parses the data string into AppInitResponse and drops the fromCache flag when forwarding
		// the result.
		ResultListener<AppInitResponse> listener = new ResultListener<AppInitResponse>(AppInitResponse.class) {

			@Override
			public void onSuccess(AppInitResponse entity, boolean fromCache) {
				if(callback != null){
					callback.onSuccess(entity);
				}
			}

			@Override
			public void onError(int errorCode, String err, ErrorType errorType) {
				if(callback != null){
					callback.onError(errorCode, err, errorType);
				}
			}
		};
		execute3(key, url, listener);
	}

	public interface AppInitCallback extends RequestCallback<AppInitResponse> {
	}
}
