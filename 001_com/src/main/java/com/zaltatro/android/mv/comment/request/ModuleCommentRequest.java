/*
 * Sends a mvcomment module request for one object to the endpoint under
 * LISTEN_COMMENT_URL_HANDLE_LIKE and reads back only the status. The query carries two MD5
 * signatures. assign is built over the module code, timestamp, a fixed salt and the device mid.
 * key is built over app id, app key, client version and time through DisplayUtils.buildSignSource.
 */
package com.zaltatro.android.mv.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.mv.comment.entity.CommentResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleCommentRequest extends BaseCommentRequest<CommentResult> {

	private String objectId;
	protected final String moduleCode = "mvcomment";

	public ModuleCommentRequest(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * Overrides the base key, so load sends this request to a different configured endpoint than
	 * the other comment requests.
	 */
	@Override
	protected ConfigKey getConfigKey() {
		return AppConfigKeys.LISTEN_COMMENT_URL_HANDLE_LIKE;
	}

	@Override
	protected String buildQuery() {
		String appid=ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
		if(TextUtils.isEmpty(appid)) {
			appid="YOUR_APP_ID";
		}
		// This value is read from the clock separately from clienttime below and cast to int. Both
		// values are in seconds and go into different signatures.
		int timestamp=(int) (System.currentTimeMillis()/1000);
		String appkey=ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);

		int clientver= DisplayUtils.getVersionCode(KGCommonApplication.getContext());
		long clienttime=System.currentTimeMillis()/1000;
		String mid= StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
		// The layout of the signed text is left to buildSignSource, and key is the MD5 hash of its
		// result.
		String signSrc=DisplayUtils.buildSignSource(appid,appkey, clientver, clienttime);
		String key=new Md5Helper().hash(signSrc);


		StringBuffer sb = new StringBuffer();
		// The moduleCode, timestamp and mid sent here are the same values hashed into assign, so
		// all three must stay in step with that hash.
		sb.append("modulecode=").append(moduleCode).append("&");
		sb.append("timestamp=").append(timestamp).append("&");
		sb.append("object=").append(objectId).append("&");
		// assign: lower-case hash of module code, timestamp, salt and mid
		sb.append("assign=").append(new Md5Helper().hash(moduleCode + timestamp + "YOUR_ASSIGN_SALT" + mid).toLowerCase()).append("&")
				.append("kugouid=").append(UserVipHelper.getLoginUserId()).append("&")
				.append("from=").append("1").append("&")
				.append("clienttoken=").append(UserVipHelper.getTokenOrCloud()).append("&")
				.append("appid=").append(appid).append("&")
				.append("clientver=").append(clientver).append("&")
				.append("mid=").append(mid).append("&")
				.append("clienttime=").append(clienttime).append("&")
				.append("key=").append(key).append("&")
				.append("ver=").append("2.01");

		return sb.toString();
	}

	@Override
	protected void parseResponse(CommentResult result, JSONObject json)
			throws JSONException {
		// Only status is read; all other fields of result are left as they were.
		result.status = json.optInt("status");
	}

}
