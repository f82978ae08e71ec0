/*
 * Loads one page of recommended singers. loadSingers puts the platform, app version, page and page
 * size into the protocol's parameters and runs the GET through RequestExecutor2.
 * RecommendSingerResponse then copies status, error, errcode and each entry of data.singers into a
 * fresh RecommendSingerResult. The endpoint comes from a config key rather than a literal URL.
 */
package com.zaltatro.android.netmusic.bills.singer.protocol;

import android.content.Context;

import com.zaltatro.android.netmusic.bills.singer.c.FollowedSingerEntry;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSingerLoader {
	/**
	 * Filled by RecommendSingerResponse; singers starts as an empty list, so callers can iterate
	 * it even when parsing stopped early.
	 */
	public class RecommendSingerResult {
		public int status;
		public int errcode;
		public String error;
		public ArrayList<FollowedSingerEntry> singers = new ArrayList<FollowedSingerEntry>();
	}

	private Context context;

	private final String logTag = this.getClass().getSimpleName();

	public RecommendSingerLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns null only when the request or the parse call throws past its own handler. A
	 * JSONException during parsing is caught inside getResponseData, and the result then holds
	 * whatever fields and singers were read before it.
	 */
	public RecommendSingerResult loadSingers(int page, int pageSize) {
		RecommendSingerResult result = new RecommendSingerResult();
		RecommendSingerProtocol protocol = new RecommendSingerProtocol();
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		data.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		data.put("page", page);
		data.put("pagesize", pageSize);
		protocol.setParams(data);

		RecommendSingerResponse response = new RecommendSingerResponse();
		RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
		try {
			requestExecutor2.request(protocol, response);
			response.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	class RecommendSingerResponse extends AbsResponseCallback<RecommendSingerResult> {

		@Override
		public void getResponseData(RecommendSingerResult result) {
			if (DebugLog.isDebug)
				DebugLog.log(logTag, "接收到的数据：" + responseString);

			try {
				JSONObject jsonObject = new JSONObject(responseString);
				result.status = jsonObject.optInt("status");
				result.error = jsonObject.optString("error");
				result.errcode = jsonObject.optInt("errcode");
				// A missing data object or singers array throws here after status, error and
				// errcode are already set, which leaves the singer list empty.
				JSONObject responseObject = jsonObject.getJSONObject("data");
				JSONArray array = responseObject.getJSONArray("singers");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject singerObject = array.getJSONObject(i);
						FollowedSingerEntry singer = new FollowedSingerEntry();
						singer.imageUrl = singerObject.optString("avatar");
						singer.description = singerObject.optString("reason");
						// singerid is read with getInt, so an entry without it ends the loop while
						// the entries before it stay in the list. The id is stored in sortIndex.
						singer.sortIndex = singerObject.getInt("singerid");
						singer.singerName = singerObject.optString("singername");
						// is_settled becomes 0 when the key is absent.
						singer.verifiedFlag = singerObject.optInt("is_settled");
						result.singers.add(singer);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class RecommendSingerProtocol extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_SINGERMODULE_URL_BRECOMMEND_V5;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// no enity
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}
		
		@Override
		public String getRequestModuleName() {
            return "乐库歌手页";
        }
	}
}
