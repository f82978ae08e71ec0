/*
 * Fetches same-city live recommendations with a blocking GET and parses the JSON into a
 * CityLiveDataResult. requestCityLiveData builds the parameters, including a textType picked from
 * the screen size. It runs the request through RequestExecutor2, then has the response handler
 * fill a fresh result. The endpoint is named by a config key. An exception from execution or
 * parsing hand-off sets code 1 on the result.
 */
package com.zaltatro.common.fxdialog.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.fxdialog.entity.CityLiveArtistRoomInfo;
import com.zaltatro.common.fxdialog.entity.CityLiveDataResult;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityLiveDataRequest {
	public static final String TAG = "a";

	private CityLiveDataResult result;

	private String resolveTextType() {
		// 4.判断手机端分辨率，返回textType
		int screenWidth = DeviceUtils.getScreenWidth(KGCommonApplication
				.getContext());
		int screenHeight = DeviceUtils.getScreenHeight(KGCommonApplication
				.getContext());
		// The first branch is tested first, so any width of 480 or less gives android_1. For
		// example, 720x1280 gives android_1 and 800x1280 gives android_2. 1080x1800 matches
		// neither list and falls to the final android_1, while any width of 1200 or more gives
		// android_2.
		if ((screenWidth == 480 && screenHeight == 800)
				|| (screenWidth == 720 && screenHeight == 1280)
				|| (screenWidth == 1080 && screenHeight == 1920)
				|| screenWidth <= 480) {
			return "android_1";
		} else if ((screenWidth == 800 && screenHeight == 1280)
				|| (screenWidth == 1200 && screenHeight == 1920)
				|| screenWidth >= 1200) {
			return "android_2";
		} else {
			return "android_1";
		}
	}

	public CityLiveDataResult requestCityLiveData(long kugouId, String cityCode,
			String cityName) {
		// A new result per call; an empty response leaves it at its initial values.
		result = new CityLiveDataResult();

		CityLiveDataHttpRequest request = new CityLiveDataHttpRequest();
		ResponseCallback cb = new CityLiveDataResponseHandler();
		Hashtable<String, Object> tb = new Hashtable<String, Object>();
		tb.put("kugouId", kugouId);
		tb.put("areaCode", cityCode);
		tb.put("cityName", cityName);
		tb.put("textType", resolveTextType());
		request.setParams(tb);
		RequestExecutor2 executor2 = RequestExecutor2.create();
		try {
			executor2.execute(request, cb);
			// The handler parses the response text it holds after execute and writes it into
			// result.
			cb.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			// Code 1 marks failure, the same value the parser uses when the JSON has no code
			// field.
			result.setCode(1);
		}
		return result;
	}

	private class CityLiveDataHttpRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.showRoomShuntGetRecommendV2;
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
		public String getUrl() {
			return null;
		}

	}

	private class CityLiveDataResponseHandler extends
			AbsResponseCallback<CityLiveDataResult> {
		@Override
		public void getResponseData(CityLiveDataResult result) {
			// An empty body or null target returns early, so result keeps its initial values.
			if (TextUtils.isEmpty(responseString) || result == null) {
				return;
			}
			if (DebugLog.DEBUG) {
				DebugLog.debug("devLog", "same city info : --" + responseString);
			}
			// 1.解析json
			JSONObject obj = null;
			try {
				obj = new JSONObject(responseString);
				result.setCode(obj.optInt("code", 1));
				// 3.后台大致信息
				result.setMsg(obj.optString("msg"));
				result.setTime(obj.optLong("time"));

				JSONObject reobj = obj.optJSONObject("recommend");
				// Without a recommend object, the result keeps code, msg and time but gets no
				// Recommend.
				if (reobj == null)
					return;
				// 5.实例化recommend对象
				CityLiveDataResult.Recommend recommend = new CityLiveDataResult.Recommend();
				// 6.取值设置
				recommend.setAlgorithm(reobj.optString("algorithm"));
				recommend.setRecommendCount(reobj.optInt("recommendCount"));
				recommend.setMsg(reobj.optString("msg"));
				// 7.recommend里面的data节点
				JSONArray array = reobj.optJSONArray("data");
				// A missing data array still attaches the Recommend, just without a list.
				if (array != null) {
					// 8.集合
					List<CityLiveArtistRoomInfo> arlistdata = new ArrayList<CityLiveArtistRoomInfo>();
					// 9.data的JSONArray的解析
					for (int i = 0; i < array.length(); i++) {
						// 1.实例化juo对象
						CityLiveArtistRoomInfo juo = new CityLiveArtistRoomInfo();
						// 2.直接拿到里面的object
						JSONObject json = array.getJSONObject(i);
						// Missing numbers default to 0 and missing strings to empty, so each
						// object in data yields one item even when sparse.
						juo.setKugouId(json.optLong("kugouId", 0));
						juo.setUserId(json.optLong("userId", 0));
						juo.setNickName(json.optString("nickName", ""));
						juo.setLogo(json.optString("logo", ""));
						juo.setRoomId(json.optLong("roomId", 0));
						juo.setLiveType(json.optInt("liveType", 0));
						juo.setSort(json.optInt("sort", 0));
						juo.setMsg(json.optString("msg"));
						juo.setRecommendType(json.optInt("recommendType"));
						// 3.保存进集合
						arlistdata.add(juo);
					}
					// 10.保存进recommend
					recommend.setData(arlistdata);
				}
				result.setRecommend(recommend);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
