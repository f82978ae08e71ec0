/*
 * Loads a Weibo user profile through the users/show endpoint of the public Weibo API and copies
 * the JSON fields into a WeiboUser. fetchUser builds the query from a source key, the access token
 * and the uid, runs a GET synchronously and then lets the callback fill the fetcher's own user
 * object.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.SecretKeyManager;

import java.util.Hashtable;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class WeiboUserFetcher {

	/**
	 * Created once per fetcher and returned by every fetchUser call, so repeated calls overwrite
	 * the same instance.
	 */
	private WeiboUser user;
	
	public WeiboUserFetcher() {
		this.user = new WeiboUser();
	}
	
	public WeiboUser fetchUser(String accessTokenOfWeibo, String uid) {
		Hashtable<String, String> params = new Hashtable<String, String>(4);
		params.put("source", SecretKeyManager.getInstance().getSecretKey(2));
		params.put("access_token", accessTokenOfWeibo);
		params.put("uid", uid);
		WeiboUserRequest request = new WeiboUserRequest(params);
		WeiboUserCallback callback = new WeiboUserCallback();
		try {
			RequestExecutor2.create().execute(request, callback);
			// Skipped when execute throws, so the user keeps its earlier values.
			callback.getResponseData(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	class WeiboUserRequest implements NetworkRequest2 {
		
		private Hashtable<String, String> params;
		
		public WeiboUserRequest(Hashtable<String, String> params) {
			this.params = params;
		}

		@Override
		public String getUrl() {
			return "https://api.weibo.com/2/users/show.json";
		}

		@Override
		public Header[] getHeaders() {
			return null;
		}

		@Override
		public String getGetRequestParams() {
			if (params.size() > 0) {
				StringBuilder builder = new StringBuilder();
				builder.append("?");
				Set<String> keySet = params.keySet();
				for (String key : keySet) {
					// Hashtable key order is unspecified, so the order of parameters in the query
					// can vary between runs.
					builder.append(key).append("=").append(params.get(key)).append("&");
				}
				builder.deleteCharAt(builder.length() - 1);
				return builder.toString();
			}
			return "";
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
			return "User";
		}
		
	}
	
	class WeiboUserCallback extends AbsResponseCallback<WeiboUser> {
		@Override
		public void getResponseData(WeiboUser t) {
			if (t == null)
				return;
			if (TextUtils.isEmpty(responseString))
				return;
			try {
				JSONObject object = new JSONObject(responseString);
				// id uses optLong and falls back to 0, but the getString calls throw on a missing
				// key, stopping parsing with earlier fields already set; example: no gender key
				// leaves gender and description unchanged.
				t.id = object.optLong("id");
				t.screenName = object.getString("screen_name");
				t.name = object.getString("name");
				t.profileImageUrl = object.getString("profile_image_url");
				t.avatarLarge = object.getString("avatar_large");
				t.gender = object.getString("gender");
				t.description = object.getString("description");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class WeiboUser {
		public long id;
		public String screenName;
		public String name;
		public String profileImageUrl;
		public String avatarLarge;
		public String gender;
		public String description;
	}

}
