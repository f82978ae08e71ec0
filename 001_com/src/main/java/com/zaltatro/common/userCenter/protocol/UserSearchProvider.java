/*
 * Runs a synchronous user search and collects the hits into a LyricSection. searchUsers builds a
 * UserSearchRequest from the query and page number and executes it with RequestExecutor2.
 * UserSearchResponseParser then turns the stored responseString into LyricLineInfo entries and
 * adds them to the section. The request signs its body with a key hashed from appid, appkey,
 * clientver and clienttime.
 */
package com.zaltatro.common.userCenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userCenter.LyricLineInfo;
import com.zaltatro.common.userCenter.LyricSection;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户搜索
 */
public class UserSearchProvider {

	/**
	 * 同步执行方法
	 */
	public LyricSection searchUsers(String query, int pageNum) {
		// Created before the request, so it is still returned, with only query and page set, when
		// execution throws.
		LyricSection searchResult = new LyricSection(query, pageNum);
		UserSearchRequest accountRequest = new UserSearchRequest(query, pageNum);
		UserSearchResponseParser accountResponseParser = new UserSearchResponseParser();

		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(accountRequest, accountResponseParser); // 执行请求并同步等待响应
			// 调用从解析器中获取搜索结果的方法
			accountResponseParser.getResponseData(searchResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchResult;
	}

	class UserSearchResponseParser extends AbsResponseCallback<LyricSection> {

		@Override
		public void getResponseData(LyricSection searchResult) {
			if (responseString != null) {
				try {
					JSONObject object = new JSONObject(responseString);
					int status = object.getInt("status");
					if (status == 1) {
						JSONObject generalDataObject = object
								.getJSONObject("data");
						// is_end 0 means more pages exist, so the section is enabled, while 1
						// disables it; a missing is_end throws, and nothing is added.
						searchResult.setEnabled(generalDataObject
								.getInt("is_end") == 0);
						JSONArray infos = generalDataObject
								.optJSONArray("infos");
						if (infos != null && infos.length() > 0) {
							int count = infos.length();
							for (int i = 0; i < count; i++) {
								LyricLineInfo lyricLine = new LyricLineInfo();
								JSONObject usersInfo = infos.getJSONObject(i);
								// Each hit maps userId to setLyricId and pic to setLyricText. Both
								// are required, and a missing one stops the loop with earlier hits
								// kept.
								lyricLine.setLyricId(usersInfo.getLong("userId"));
								lyricLine.setLyricText(usersInfo
										.getString("pic"));
								JSONArray values = usersInfo
										.optJSONArray("values");
								if (values != null && values.length() > 0) {
									int valuesCount = values.length();
									for (int j = 0; j < valuesCount; j++) {
										int vType = values.getJSONObject(j)
												.optInt("type");
										String vValue = values
												.getJSONObject(j).optString(
														"value");
										// Each values entry carries a type and a text; entries
										// with empty text are skipped, so a hit can end up with no
										// highlights.
										if (!TextUtils.isEmpty(vValue)) {
											lyricLine.addHighlight(vType,
													vValue);
										}
									}
								}
								searchResult.addLine(lyricLine);
							}
						}
						// setType(1) runs only after every hit has been parsed, so it marks a
						// complete result.
						searchResult.setType(1);
					}
				} catch (Exception e) {
					if (DebugLog.isDebug()) { // 只有调试模式才打印错误
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Request Define.
	 */
	class UserSearchRequest extends BaseUserInfoRequest {

		private String query;
		private int pageNum;

		public UserSearchRequest(String query, int pageNum) {
			this.query = query;
			this.pageNum = pageNum;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenSearchmoduleUrlUserSearch;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}

		@Override
		public HttpEntity getPostRequestEntity() {

			try {

				JSONObject obj = new JSONObject();
				// appid must be numeric: Long.valueOf throws for anything else, and the catch
				// below then makes the method return null.
				long appid = Long
						.valueOf(ConfigManager2
								.getInstance()
								.getString(ListenConfigKeys.listenUsersdkparamAppid));
				obj.put("appid", appid);
				String appkey = ConfigManager2
						.getInstance()
						.getString(ListenConfigKeys.listenUsersdkparamAppkey);
				int clientver = CodeUtils
						.getVersionCode(KGCommonApplication.getContext());
				obj.put("clientver", clientver);
				// Seconds since the epoch; the same value is sent and also hashed as its decimal
				// string, so the server can check the key.
				long clienttime = (int) (System.currentTimeMillis() / 1000);
				obj.put("clienttime", clienttime);
				// appkey is used only inside this hash and is not put into the body itself.
				String key = CodeUtils.buildHash(appid, appkey, clientver,
						clienttime + "");
				obj.put("key", key);
				obj.put("query", query);
				obj.put("pagenum", pageNum);

				String paramsStr = obj.toString();

				// Encoded explicitly as UTF-8 so that non-ASCII query text arrives intact.
				StringEntity paramEntity = new StringEntity(paramsStr, "utf-8");

				return paramEntity;

			} catch (Exception e) {

				if (DebugLog.isDebug()) { // 只有调试模式才打印错误
					e.printStackTrace();
				}
			}
			return null;
		}
	}

}
