/*
 * Describes a POST whose JSON body carries one author id plus client, device and signature fields.
 * The endpoint comes from the config key returned by getConfigKey.
 */
package com.zaltatro.framework.netmusic.bills.singer;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorInfoRequest extends ProtocolRequest {

	private Context context;
	private long authorId;

	public AuthorInfoRequest(Context context, long authorId) {
		this.context = context;
		this.authorId = authorId;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		JSONObject postObj = new JSONObject();
		ConfigManager2 configManager = ConfigManager2.getInstance();
		String appId = configManager
				.getString(AppConfigKeys.listenUsersdkparamAppid);
		String appKey = configManager
				.getString(AppConfigKeys.listenUsersdkparamAppkey);
		String clientVersion = String.valueOf(DisplayUtils
				.getVersionCode(context));
		String mid = StringUtils.toMid(DisplayUtils
				.getDeviceId(context));
		// Seconds, not milliseconds: a clock of 12345678 ms gives "12345", and that same string is
		// both sent as clienttime and signed.
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// The app key enters only this MD5 input and is not itself placed in the body; the
		// signature covers appid, appkey, clientver and clienttime in that order.
		String temp = appId + appKey + clientVersion + timeStamp;
		Md5Helper md5Helper = new Md5Helper();
		String sign = md5Helper.getMd5(temp);
		
		StringEntity entity;
		try {
			postObj.put("clientver", clientVersion);
			postObj.put("mid", mid);
			postObj.put("clienttime", timeStamp);
			postObj.put("key", sign);
			postObj.put("appid", appId);
			
			JSONObject idObj = new JSONObject();
			idObj.put("author_id", authorId);
			// data is an array holding a single object of the form {"author_id": id}.
			JSONArray array = new JSONArray();
			array.put(idObj);
			
			postObj.put("data", array);
			entity = new StringEntity(postObj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any JSON or encoding failure yields a null entity instead of an exception reaching
			// the caller.
			entity = null;
		}
		
		return entity;
	}

	@Override
	public String getRequestType() {
		return "POST";
	}

	@Override
	public String getRequestModuleName() {
		return "NetMusic";
	}

	@Override
	public ConfigKey getConfigKey() {
		return AppConfigKeys.LISTEN_SINGERMODULE_URL_SIMILAR_AUTHOR;
	}

}
