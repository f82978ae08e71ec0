/*
 * Fetches the star identity status for a list of users with one blocking POST and exposes it as a
 * StarStatusResult keyed by user id. fetchStarStatus runs a StarStatusRequest through
 * RequestExecutor2 and then always calls the handler, even when execution threw. A missing or
 * malformed reply therefore becomes status 0 instead of an exception. Unlike the other relation
 * APIs, the request extends ProtocolRequest directly and signs its own body with the app id, app
 * key, client version, device mid and client time. The result's lookup helpers return 0, false or
 * "" for users absent from the map.
 */
package com.zaltatro.common.userCenter.protocol;

import android.text.format.Time;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量获取星级用户身份接口
 */
public class StarStatusApi {

	/**
	 * 获取用户星级身份信息
	 */
	public StarStatusResult fetchStarStatus(String useridlist) {
		StarStatusResult result = new StarStatusResult();
		final StarStatusRequest request = new StarStatusRequest(useridlist);
		final StarStatusHandler handler = new StarStatusHandler();
		try {
			RequestExecutor2.create().execute(request, (ResponseCallback) handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This call sits outside the try so status is always assigned, including when execution
		// failed.
		handler.getResponseData(result);
		return result;
	}

	public class StarStatusResult {

		/**
		 * The map is keyed by userId, so a later entry with the same id replaces an earlier one.
		 */
		public HashMap<Long, StarStatus> items = new HashMap<Long, StarStatus>();

		public int status;
		public int errorCode;

		public HashMap<Long, StarStatus> getItems() {
			return items;
		}

		public boolean isSuccess() {
			return status == 1;
		}

		public boolean isStar(long userId) {
			boolean isStar = false;
			StarStatus status = items.get(userId);
			if (status != null) {
				// Only star_status 1 counts as a star; other nonzero values return false here but
				// remain visible through getStarStatus.
				isStar = status.starStatus == 1 ? true : false;
			}
			return isStar;
		}

		public int getStarId(long userId) {
			int starId = 0;
			StarStatus status = items.get(userId);
			if (status != null) {
				starId = status.starId;
			}
			return starId;

		}

		public boolean hasUser(long userId) {
			return items.get(userId) != null;
		}

		public int getStarStatus(long userId) {
			int starStatus = 0;
			StarStatus status = items.get(userId);
			if (status != null) {
				starStatus = status.starStatus;
			}
			return starStatus;
		}

		public int getTmeStarStatus(long userId) {
			int tmeStarStatus = 0;
			StarStatus status = items.get(userId);
			if (status != null) {
				tmeStarStatus = status.tmeStarStatus;
			}
			return tmeStarStatus;
		}

		public boolean isTmeStar(long userId) {
			StarStatus status = items.get(userId);
			if (status != null) {
				return status.tmeStarStatus == 1;
			}
			return false;
		}

		public int getBizStatus(long userId) {
			int bizStatus = 0;
			StarStatus status = items.get(userId);
			if (status != null) {
				bizStatus = status.bizStatus;
			}
			return bizStatus;
		}

		public String getAuthInfo(long userId) {
			String authInfo = "";
			StarStatus status = items.get(userId);
			if (status != null) {
				// The parser stores "" when auth_info is missing, so a known user normally yields
				// "" here too.
				authInfo = status.authInfo;
			}
			return authInfo;
		}

		public void add(StarStatus status) {
			items.put(status.userId, status);
		}

		/**
		 * putAll lets entries from the other result overwrite entries with the same user id. This
		 * result's status and errorCode are left unchanged.
		 */
		public void merge(StarStatusResult result) {
			items.putAll(result.items);
		}
	}

	public class StarStatus {
		public int status;
		public int starStatus;
		public long userId;
		public int starId;
		public String authInfo;
		public int tmeStarStatus;
		public int bizStatus;
	}

	private class StarStatusHandler extends AbsResponseCallback<StarStatusResult> {

		@Override
		public void getResponseData(StarStatusResult result) {
			try {

				// A null responseString makes this constructor throw, and the catch then sets
				// status 0.
				JSONObject json = new JSONObject(responseString);
				result.status = json.optInt("status");
				result.errorCode = json.optInt("error_code");

				JSONArray jsonArray = json.optJSONArray("data");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject js = jsonArray.getJSONObject(i);
						StarStatus starStatus = new StarStatus();
						starStatus.status = js.optInt("status");
						starStatus.starStatus = js.optInt("star_status");
						starStatus.tmeStarStatus = js.optInt("tme_star_status", 0);
						// A missing userId becomes 0, so several such entries collapse onto key 0
						// in the map.
						starStatus.userId = js.optLong("userId");
						starStatus.starId = js.optInt("star_id", 0);
						starStatus.authInfo = js.optString("auth_info", "");
						starStatus.bizStatus = js.optInt("biz_status");
						result.add(starStatus);
					}
				} else {
					// An empty or absent data array forces status 0, even when the server reported
					// 1.
					result.status = 0;
				}
			} catch (Exception e) {
				result.status = 0;
			}
		}
	}

	private class StarStatusRequest extends ProtocolRequest {
		private String userIdList;

		public StarStatusRequest(String userIdList) {
			this.userIdList = userIdList;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenIdentityUrlGetStatusList;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			final String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
			final String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
			final String clientver = String.valueOf(DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
			final String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
			Time t = new Time();
			t.setToNow();
			// Client time is in whole seconds, for example 12345678 ms gives "12345".
			final String clienttime = String.valueOf(t.toMillis(false) / 1000L);
			// key = md5(appid+ appkey+ clientver+ clienttime)
			StringBuilder sb = new StringBuilder();
			// The key is the MD5 of appid, appkey, clientver and clienttime concatenated without
			// separators. The appkey itself is never put in the body.
			sb.append(appid).append(appkey).append(clientver).append(clienttime);
			String key = sb.toString();
			Md5Helper helper = new Md5Helper();
			key = helper.hash(key);
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("appid", appid);
				jsonObj.put("clientver", clientver);
				jsonObj.put("mid", mid);
				jsonObj.put("clienttime", clienttime);
				jsonObj.put("key", key);
				jsonObj.put("useridlist", userIdList);

				// p参数加密
				HashMap map = new HashMap();
				map.put("clienttime", clienttime);
				// value is the MD5 of the raw userIdList string, so it must match the useridlist
				// field exactly. The map goes through CodeUtils.toJson before encryption.
				map.put("value", helper.hash(userIdList));
				String json = CodeUtils.toJson(map);
				jsonObj.put("p", ParamEncryptor.encrypt(json,
						ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = null;
			try {
				// The body is encoded as UTF-8 explicitly, unlike the other request classes, which
				// use the StringEntity default.
				entity = new StringEntity(jsonObj.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return entity;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "";
		}
	}

}
