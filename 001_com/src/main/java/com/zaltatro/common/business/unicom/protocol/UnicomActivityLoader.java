/*
 * Fetches activity info with a single GET request and turns the JSON reply into an ActivityResult.
 * fetchActivity builds an ActivityRequest and runs it through RequestExecutor2 with an
 * ActivityResponseHandler. It then asks the handler to parse responseString into the result. An
 * exception from either step marks the result as failed.
 */
package com.zaltatro.common.business.unicom.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.entity.ActivityData;
import com.zaltatro.common.business.unicom.entity.ActivityResult;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取联通活动信息
 */
public class UnicomActivityLoader {

	public ActivityResult fetchActivity() {

		ActivityResult activityResult = new ActivityResult();
		ActivityRequest request = new ActivityRequest();
		ResponseCallback responseCallBack = new ActivityResponseHandler();

		try {
			RequestExecutor2.create().execute(request, responseCallBack);
			// Runs after execute has filled responseString, parsing it into activityResult.
			responseCallBack.getResponseData(activityResult);
		} catch (Exception e) {
			activityResult.setSuccess(false);
		}

		return activityResult;
	}

	class ActivityResponseHandler extends
			AbsResponseCallback<ActivityResult> {

		@Override
		public void getResponseData(ActivityResult activityResult) {

			try {
				JSONObject root = new JSONObject(responseString);
				int status = root.getInt("status");

				if (status == 1) {

					activityResult.setSuccess(true);
					ActivityData activityData = new ActivityData();


					// With data present, the id, the first image URL and the hasprize flag are
					// read. A missing id, imgurls or extra key throws, and the catch turns success
					// back to false and skips setData. For example, status 1 with data lacking
					// "extra" gives success false.
					if (root.has("data") && !root.isNull("data")) {

						JSONObject jsonData = root.getJSONObject("data");
						activityData.setId(jsonData.getInt("id"));

						JSONArray urlsArray = jsonData.getJSONArray("imgurls");
						// An empty imgurls array leaves the image URL unset.
						if (urlsArray != null && urlsArray.length() != 0) {
							activityData.setImageUrl(urlsArray.getString(0));
						}
						JSONObject jsonExtra = jsonData.getJSONObject("extra");
						activityData.setHasPrize(jsonExtra.getInt("hasprize") == 1);
					} else {
						// A missing or null data field still attaches an ActivityData with an
						// empty image URL, so the caller sees success true.
						activityData.setImageUrl("");
					}
					activityResult.setData(activityData);
				} else {
					activityResult.setSuccess(false);
				}

			} catch (Exception ex) {
				activityResult.setSuccess(false);
			}

		}
	}

	class ActivityRequest extends BaseProtocol {
		ActivityRequest() {
			// Sends the query parameters catid 2, plat 0 and the app's version code, all as
			// strings.
			params = new Hashtable<String, Object>();

			params.put("catid", String.valueOf(2));
			params.put("plat", String.valueOf(0));
			params.put("version", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));

		}

		@Override
		public String getRequestModuleName() {
			return "unicom activity";
		}

		@Override
		public String getUrl() {
			return "http://activity.mobile.musicapp.example/activity/index";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// A GET request, so no body entity is sent.
			return null;
		}

		@Override
		public String getMethod() {
			return "GET";
		}
	}
}
