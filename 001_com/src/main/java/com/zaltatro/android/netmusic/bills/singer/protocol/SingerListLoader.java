/*
 * Loads one page of the singer list, filtered by type, sort order, sex, show type and musician.
 * loadSingerList copies SingerListParams, plus the platform and app version, into the protocol's
 * parameters and runs the GET through RequestExecutor2. SingerListResponse then fills a fresh
 * SingerListResult from data.info. Each entry becomes a SingerBillItem whose rank is its position
 * in the page.
 */
package com.zaltatro.android.netmusic.bills.singer.protocol;

import android.content.Context;

import com.zaltatro.android.netmusic.bills.singer.c.SingerBillItem;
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

public class SingerListLoader {
	/**
	 * Plain holder of the query values; each field goes out under a lowercase key such as sextype
	 * or pagesize.
	 */
	public class SingerListParams {
		public int type;
		public int sort;
		public int sexType;
		public int showType;
		public int musician;
		public int page;
		public int pageSize;

		public SingerListParams(int type, int sort, int sexType, int showType, int musician, int page, int pageSize) {
			this.type = type;
			this.sort = sort;
			this.sexType = sexType;
			this.showType = showType;
			this.musician = musician;
			this.page = page;
			this.pageSize = pageSize;
		}
	}

	public class SingerListResult {
		public int status;
		public int errcode;
		public String error;
		public ArrayList<SingerBillItem> singers = new ArrayList<SingerBillItem>();
	}

	private Context context;

	private final String logTag = this.getClass().getSimpleName();

	public SingerListLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the executor calls or the parse throw anything other than the
	 * JSONException handled inside getResponseData. One example is a NullPointerException when the
	 * reply has no data object. Otherwise the result keeps whatever was read before any JSON
	 * error.
	 */
	public SingerListResult loadSingerList(SingerListParams params) {
		SingerListResult result = new SingerListResult();
		SingerListProtocol protocol = new SingerListProtocol();

		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		data.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));

		data.put("page", params.page);
		data.put("pagesize", params.pageSize);
		data.put("type", params.type);
		data.put("sort", params.sort);
		data.put("sextype", params.sexType);
		data.put("showtype", params.showType);
		data.put("musician", params.musician);

		protocol.setParams(data);

		SingerListResponse response = new SingerListResponse();
		RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
		try {
			requestExecutor2.release();
			requestExecutor2.request(protocol, response);
			response.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	class SingerListResponse extends AbsResponseCallback<SingerListResult> {

		@Override
		public void getResponseData(SingerListResult result) {
			if (DebugLog.isDebug)
				DebugLog.log(logTag, "接收到的数据：" + responseString);

			try {
				JSONObject jsonObject = new JSONObject(responseString);
				result.error = jsonObject.optString("error");
				result.status = jsonObject.optInt("status");
				result.errcode = jsonObject.optInt("errcode");
				// optJSONObject gives null when data is missing or is not an object. The next call
				// then throws a NullPointerException, which skips the catch below and reaches
				// loadSingerList.
				JSONObject responseObject = jsonObject.optJSONObject("data");
				JSONArray array = responseObject.getJSONArray("info");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject singerObject = array.getJSONObject(i);
						SingerBillItem singer = new SingerBillItem();
						// The opt getters give 0 or an empty string for missing keys, so an entry
						// that lacks some keys is still added.
						singer.fansCount = singerObject.optInt("songcount");// 歌曲数
						singer.tags = singerObject.optString("imgurl");// 头像url
						singer.description = singerObject.optString("fanscount");// 粉丝数
						singer.albumCount = singerObject.optInt("mvcount");// mv个数
						singer.sortIndex = singerObject.optInt("singerid");// 歌手id
						singer.singerName = singerObject.optString("singername");// 歌手名字
						singer.imageUrl = singerObject.optString("intro");// 简介
						singer.songCount = singerObject.optInt("albumcount");// 专辑数
						singer.listenCount = singerObject.optInt("heatoffset");
						singer.playCount = singerObject.optInt("sortoffset");
						singer.location = singerObject.optString("heat");// 热度
						// rank is the index within this page, starting at 0, so the first entry of
						// every page has rank 0.
						singer.rank = i;
						singer.verifiedFlag = singerObject.optInt("is_settled");
						result.singers.add(singer);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class SingerListProtocol extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_SINGERMODULE_URL_LIST_V5;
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
