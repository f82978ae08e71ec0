/*
 * Fetches the MV channel and category list synchronously and parses it into an MvCategory.
 * requestCategories sends only the platform through CategoryRequest, then CategoryParser.parse
 * fills a new MvCategory from the body the handler holds. The parser makes one channel for each
 * info entry with a nonzero parentid and appends a final channel built from yeartag.
 */
package com.zaltatro.android.mv.request;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.mv.MvCategory;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mv频道、类型列表
 */
public class MvCategoryRequest {

	/**
	 * Stored, but requestCategories takes the platform from KGCommonApplication's context instead.
	 */
	private Context context;
	public MvCategoryRequest(Context context) {
		this.context = context;
	}

	
	/**
	 * 获取mv分类列表，请求出错时返回null
	 * @return MvCategory
	 */
	public MvCategory requestCategories(){
		// Stays null only when execute or the parse call throws; the boolean from parse is
		// ignored, so a failed parse still returns an MvCategory with defaults or partly filled
		// fields.
		MvCategory classResponse = null;
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		
		CategoryRequest request = new CategoryRequest();
		CategoryResponseHandler responseHandler = new CategoryResponseHandler();
		request.setParams(params);
		
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(request, responseHandler);

			classResponse = new MvCategory();
			responseHandler.getResponseData(classResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return classResponse;
	}

	
	/**
	 * GET request with no body whose URL comes from LISTEN_MVMODULE_URL_TAGV2.
	 */
	public static class CategoryRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_MVMODULE_URL_TAGV2;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

        @Override
        public String getRequestModuleName() {
            return "mvCategory";
        }		
	}
	
	public class CategoryResponseHandler extends AbsResponseCallback<MvCategory>{

		@Override
		public void getResponseData(MvCategory obj) {
			CategoryParser.parse(responseString, obj);
		}
		
	}
	
	/**
	 * 分类解析器
	 */
	public static class CategoryParser {
		/**
		 * Returns true only when status is 1, info is non-empty and yeartag has a non-empty pname;
		 * on a false return, obj may already hold the header fields and the info channels.
		 */
		public static boolean parse(String json, MvCategory obj) {
			try {
				JSONObject object = new JSONObject(json);
				int status = object
						.getInt("status");
				if (status != 1) {
					return false;
				}

				// errcode, error and data.timestamp are required here, and a missing key throws
				// and makes the call return false.
				obj.status = object.getInt("status");
				obj.errorCode = object.getInt("errcode");
				obj.error = object.getString("error");

				JSONObject dataObj = object
						.getJSONObject("data");
				obj.timestamp = dataObj
						.getInt("timestamp");

				JSONArray array = dataObj
						.optJSONArray("info");
				if (array == null || array.length() == 0) {
					return false;
				}
				obj.channels = new ArrayList<MvCategory.Channel>();
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					// Entries without a parentid, or with a parentid of 0, are skipped.
					if (jsonObject == null
							|| jsonObject
									.optInt(
											"parentid",
											0) == 0) {
						continue;
					}

					MvCategory.Channel mvChannelListItem = new MvCategory.Channel();
					mvChannelListItem.parentId = jsonObject.optInt(
							"parentid", 0);
					mvChannelListItem.name = jsonObject.optString(
							"pname", "");
					JSONArray jsonArray = jsonObject
							.optJSONArray("childs");
					mvChannelListItem.items = new ArrayList<MvCategory.Channel.Item>();
					for (int j = 0; jsonArray != null
							&& jsonArray.length() != 0
							&& j < jsonArray.length(); j++) {
						JSONObject object2 = jsonArray.optJSONObject(j);
						// Children whose ids read as 0 are skipped, even though ids is stored as a
						// string; optInt converts numeric strings, so "12" is kept while a
						// non-numeric value such as "a,b" reads as 0 and is dropped.
						if (object2 == null
								|| object2
										.optInt(
												"ids",
												0) == 0) {
							continue;
						}

						MvCategory.Channel.Item mvClassListItem = new MvCategory.Channel.Item();
						mvClassListItem.categoryId = object2
								.optInt(
										"categoryid",
										0);
						mvClassListItem.name = object2.optString(
								"name", "");
						mvClassListItem.ids = object2.optString(
								"ids", "");
						mvClassListItem.addTime = object2
								.optString(
										"addtime",
										"");
						mvChannelListItem.items.add(mvClassListItem);
					}
					obj.channels.add(mvChannelListItem);
				}
				
				// The year channel keeps the default parentId, uses yname as each item's name and
				// the year string as its ids, and skips children with an empty year.
				JSONObject year = dataObj.optJSONObject("yeartag");
				if (year == null || TextUtils.isEmpty(year.optString("pname", ""))) {
					return false;
				}
				MvCategory.Channel mvChannelListItem = new MvCategory.Channel();
				mvChannelListItem.name = year.optString(
						"pname", "");
				JSONArray jsonArray = year.optJSONArray("child");
				mvChannelListItem.items = new ArrayList<MvCategory.Channel.Item>();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					// getJSONObject throws when an element is not an object, which ends the whole
					// parse with false.
					JSONObject object2 = jsonArray.getJSONObject(i);
					if (object2 == null || TextUtils.isEmpty(object2.optString("year", ""))) {
						continue;
					}
					MvCategory.Channel.Item mvClassListItem = new MvCategory.Channel.Item();
					mvClassListItem.name = object2.optString("yname", "");
					mvClassListItem.ids = object2.optString("year", "");
					mvChannelListItem.items.add(mvClassListItem);
				}
				// The year channel is always added after all channels from info.
				obj.channels.add(mvChannelListItem);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
}
