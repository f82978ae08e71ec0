/*
 * Fetches pages of the ViperEQ sound list, filtered by sort order and category ids. Each
 * fetchViperItems overload builds a ViperItemRequest and runs it through RequestExecutor2.
 * ViperItemCallback then passes the inherited responseString to parseItems, which fills a
 * ViperListResponse with the total and the parsed ViperItem list. The overloads differ in the
 * executor call they use, in whether cache use is set explicitly, and in whether a rel_id other
 * than 0 is sent. Any exception is printed and swallowed, so callers always get a
 * ViperListResponse back and must inspect its contents to detect failure.
 */
package com.zaltatro.android.app.eq.net;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.entity.ViperListResponse;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViperItemFetcher {

	/**
	 * Sends rel_id 0 through the four-argument request constructor.
	 */
	public ViperListResponse fetchViperItems(final int sort, final int page, final int pageSize, 
			final int classifies[]) {
		final ViperListResponse result = new ViperListResponse();
		final ViperItemRequest request = new ViperItemRequest(sort, page, pageSize, classifies);
		final ViperItemCallback callback = new ViperItemCallback();
		try {
			RequestExecutor2.create().request(request, callback);
			callback.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public ViperListResponse fetchViperItems(final int sort, final int page, final int pageSize, 
			final int classifies[], boolean ifCache) {
		final ViperListResponse result = new ViperListResponse();
		final ViperItemRequest request = new ViperItemRequest(sort, page, pageSize, classifies);
		final ViperItemCallback callback = new ViperItemCallback();
		try {
			final RequestExecutor2 requestExecutor = RequestExecutor2.create();
			// Passes ifCache straight to setUseCache, and uses execute where the other overloads
			// use request.
			requestExecutor.setUseCache(ifCache);
			requestExecutor.execute(request, callback);
			callback.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public ViperListResponse fetchViperItems(final int sort, final int page, final int pageSize, final int classifies[], 
			final int relId) {
		final ViperListResponse result = new ViperListResponse();
		final ViperItemRequest request = new ViperItemRequest(sort, page, pageSize, classifies, relId);
		final ViperItemCallback callback = new ViperItemCallback();
		try {
			RequestExecutor2.create().request(request, callback);
			callback.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private class ViperItemRequest extends ProtocolRequest {

		public ViperItemRequest(final int sort, final int page, final int pageSize, final int classifies[]) {
			// Delegates with relId 0, so rel_id is present in every query.
			this(sort, page, pageSize, classifies, 0);
		}
		public ViperItemRequest(final int sort, final int page, final int pageSize, 
				final int classifies[], int relId) {
			applyParams(sort, page, pageSize, classifies, relId);
		}

		private void applyParams(final int sort, final int page, final int pageSize, final int classifies[], int relId) {
			params = new Hashtable<String, Object>();
			params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
			params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
			// apiver is fixed at 2 and tag at -1 for every list request.
			params.put("apiver", Integer.valueOf(2));
			params.put("tag", Integer.valueOf(-1));
			params.put("sort", Integer.valueOf(sort));
			params.put("page", Integer.valueOf(page));
			params.put("pagesize", Integer.valueOf(pageSize));
			// A null or empty classifies array leaves classify out of the query. Otherwise the ids
			// are joined with ", " and URL-encoded; for example, {3, 7, 12} becomes "3, 7, 12"
			// before encoding.
			if (classifies != null && classifies.length > 0) {
				String className = String.valueOf(classifies[0]);
				for(int i = 1; i < classifies.length; ++i) {
                    className += ", " + classifies[i];
				}
				params.put("classify", UrlEncodeUtils.urlEncode(className));
			}
			params.put("rel_id", Integer.valueOf(relId));
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_UTILMODULE_URL_SOUND_LIST;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		//GET method
		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "ViperEQ";
		}
	}

	private class ViperItemCallback extends AbsResponseCallback<ViperListResponse> {
		@Override
		public void getResponseData(ViperListResponse responseData) {
			parseItems(responseData, responseString);
		}
	}

	private void parseItems(ViperListResponse responseData, String content) {

		try {
			// The raw body is logged only in debug builds.
			if (DebugLog.isDebug) {
				DebugLog.debug("soundListLog", "protocol info : " + content);
			}

			JSONObject json = new JSONObject(content);

			// A status other than 1 returns before total or items are set, so the response keeps
			// its initial state. A missing status throws and is caught below.
			if (json.getInt("status") != 1) {
				return;
			}
			
			// optInt gives 0 when total is absent.
			responseData.setTotal(json.optInt("total"));

			// getJSONArray throws when data is missing or is not an array. Because total is
			// already set by then, the response can carry a total with no items.
			JSONArray objPackages = json.getJSONArray("data");
			List<ViperItem> downloadInfos = new ArrayList<ViperItem>(objPackages.length());
			for (int i = 0; i < objPackages.length(); i++) {
                ViperItem downloadInfo = ViperItem.fromJson(objPackages.getJSONObject(i));
				// Entries for which fromJson returns null are skipped, so the list can be shorter
				// than the data array it was sized from.
				if (downloadInfo != null) {

					if (DebugLog.isDebug) {
						DebugLog.info("soundListLog", "download info :" + downloadInfo.toString());
					}

					downloadInfos.add(downloadInfo);
				}
			}

			// Items are set only after the whole loop finishes. A JSONException partway through,
			// for example from an element that is not an object, discards every item.
			responseData.setItems(downloadInfos);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
