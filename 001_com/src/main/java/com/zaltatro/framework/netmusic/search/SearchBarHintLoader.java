/*
 * Fetches a keyword for the search bar with a blocking GET that carries only the platform.
 * fetchSearchHint runs the request through RequestExecutor2, then asks SearchBarHintCallback to
 * parse the response text into a SearchBarHint. The callback picks one returned keyword at random
 * and stores it both in the hint and in AudioSettingsPreferences. When the reply lists no
 * keywords, the preference is reset to the app's default search hint string.
 */
package com.zaltatro.framework.netmusic.search;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBarHintLoader {

	public SearchBarHint fetchSearchHint() {
		SearchBarHint hint = null;

		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		SearchBarHintRequest request = new SearchBarHintRequest();
		ResponseCallback callback = new SearchBarHintCallback();

		properties.put("plat", DisplayUtils.getPlatform(KGCommonApplication
				.getContext()));
		request.setParams(properties);

		hint = new SearchBarHint();

		try {
			RequestExecutor2 basicExecutor = RequestExecutor2.create();
			basicExecutor.request(request, callback);
		} catch (Exception e) {
			// A request exception returns null, whereas a bad reply still returns a hint, with
			// success false and no keyword.
			return null;
		}
		
		callback.getResponseData(hint);

		return hint;
	}

	public class SearchBarHintCallback extends AbsResponseCallback<SearchBarHint> {
		@Override
		public void getResponseData(SearchBarHint vs) {
			parseHintResponse(vs);
		}

		/**
		 * Returns true only when status is "1" and data.info is an array; a missing field or JSON
		 * error returns false without touching the preference.
		 */
		private boolean parseHintResponse(SearchBarHint vs) {
			boolean isResponseOk = false;
            if(responseString == null)
                return isResponseOk;
			try {
				if (vs == null || TextUtils.isEmpty(responseString))
					return isResponseOk;
				JSONObject object = null;
				object = new JSONObject(responseString);
				if (null == object.getString("status")) {
					return isResponseOk;
				} else {
					isResponseOk = true;
					// status is compared as text ignoring case, so both a numeric 1 and the string
					// "1" pass.
					if (!"1".equalsIgnoreCase(object.getString("status"))) {
						isResponseOk = false;
						vs.setSuccess(false);
						return isResponseOk;
					}
					vs.setSuccess(true);
				}
				JSONObject dataObject = object.getJSONObject("data");
				JSONArray infoArray = dataObject.getJSONArray("info");
				if (null == infoArray) {
					isResponseOk = false;
				} else {
					int arrayLen = infoArray.length();
					// An empty list stores the localized default hint text in preferences and
					// leaves the keyword unset.
					if(arrayLen == 0){
						AudioSettingsPreferences.getInstance()
							.setSearchBarKeyWord(KGCommonApplication.getContext().getResources().getString(R.string.navigation_search_hint));
					}else{
						// show one of the returned keywords, chosen at random
						int index = (int) ((Math.random())*arrayLen);
						// The index stays within 0..arrayLen-1 because Math.random() is below 1,
						// e.g. 0.73 with 5 entries gives 3.
						JSONObject hintObject = infoArray.getJSONObject(index);
						// keyword is required on the chosen entry; if missing, the catch returns
						// false and no preference is written.
						String str = hintObject.getString("keyword");
						vs.setKeyword(str);
						AudioSettingsPreferences.getInstance().setSearchBarKeyWord(str);
					}
					isResponseOk = true;
				}
			} catch (Exception e) {
				isResponseOk = false;
			}
			return isResponseOk;
		}
	}

	/**
	 * GET request for the search-bar keyword URL, with no retry; fetchSearchHint supplies its
	 * parameters through setParams.
	 */
	public class SearchBarHintRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_SEARCHMODULE_URL_SEARCHBAR_KEYWORD;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "SearchBarKeyWordProtocol";
		}
	}
}
