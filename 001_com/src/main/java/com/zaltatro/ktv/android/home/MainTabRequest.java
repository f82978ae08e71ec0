/*
 * Requests the homepage tab counts for a list of tab types and relays the KtvMainTabList to a
 * MainTabListener. loadMainTabs builds the URL from homepageTabNumByTabTypeUrl, puts tabTypeList
 * as a list param and passes an inline callback to execute3. The only override turns off the Wi-Fi
 * prompt.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvMainTabList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

import java.util.List;

public class MainTabRequest extends BaseRequest {

	public MainTabRequest(Context context) {
		
		super(context);
	}
	public interface MainTabListener extends RequestCallback<KtvMainTabList> {};

	public void loadMainTabs(List<Integer> tabTypeList, final MainTabListener listener) {

		final ConfigKey key = KtvConfigKeys.homepageTabNumByTabTypeUrl;
		final String url = KtvUrlBuilder.buildHomepageUrl(key);

		putListParam("tabTypeList", tabTypeList);
		
		super.execute3(key, url, new ResultListener<KtvMainTabList>(KtvMainTabList.class) {

			@Override
			public void onSuccess(KtvMainTabList data, boolean fromCache) {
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
		});
	}

	@Override
	protected boolean allowWifiPrompt() {
		return false;
	}
}
