package com.zaltatro.common.msgcenter.api;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.GroupSendResult;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one chat message to a user, or into the conversation that a tag names, through the
 * message centre's chat_send address; signed as GroupSendProtocol signs group messages.
 */
public class ChatSendApi {

	private NetTaskInfo mNetTask;

	/** Sends the message from fromId to toId; null if the request throws. */
	public GroupSendResult send(long fromId, long toId, String message) {
		Hashtable<String, Object> postData = new Hashtable<String, Object>();
		postData.put("toid", toId);
		return post(fromId, postData, message);
	}

	/** Sends the message into the conversation of the tag, from the logged-in user. */
	public GroupSendResult sendByTag(String tag, String message) {
		Hashtable<String, Object> postData = new Hashtable<String, Object>();
		postData.put("tag", tag);
		return post(UserVipHelper.getLoginInfo().userId, postData, message);
	}

	public NetTaskInfo getNetTask() {
		return mNetTask;
	}

	private GroupSendResult post(long fromId, Hashtable<String, Object> postData, String message) {
		UserInfo userInfo = UserVipHelper.getLoginInfo();
		Hashtable<String, Object> signbody = new Hashtable<String, Object>();
		signbody.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		signbody.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		postData.put("fromid", fromId);
		postData.put("message", message);
		postData.put("token", userInfo.token);
		postData.put("appid", Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid)));
		Hashtable<String, Object> params = SecureSignShareUtils.encodeSignedParams(signbody, postData,
				"SIGN_KEY_PLACEHOLDER", System.currentTimeMillis() / 1000);
		ChatSendRequest request = new ChatSendRequest(postData);
		request.setParams(params);
		ChatSendResponseParser parser = new ChatSendResponseParser();
		mNetTask = new NetTaskInfo();
		GroupSendResult result = null;
		try {
			RequestExecutor2.create().execute(request, (ResponseCallback) parser);
			result = new GroupSendResult();
			parser.getResponseData(result);
			if (result.isSuccess()) {
				result.msgEntity.message = message;
				result.msgEntity.myuid = fromId;
				result.msgEntity.uid = fromId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static class ChatSendRequest extends ProtocolRequest {
		private final Hashtable<String, Object> postData;

		ChatSendRequest(Hashtable<String, Object> postData) {
			this.postData = postData;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenMcenterUrlChatSend;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "ChatSend";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (Entry<String, Object> entry : postData.entrySet()) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
			}
			try {
				return new UrlEncodedFormEntity(nvps, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class ChatSendResponseParser extends ApmListener<GroupSendResult> {

		@Override
		public void getResponseData(GroupSendResult obj) {
			if (responseText == null) {
				return;
			}
			try {
				JSONObject json = new JSONObject(responseText);
				obj.status = json.getInt("status");
				obj.errorCode = json.getInt("errcode");
				obj.errorMsg = json.getString("error");
				JSONObject data = json.getJSONObject("data");
				obj.msgEntity = new MsgEntity();
				obj.msgEntity.msgid = Long.valueOf(data.getString("msgid"));
				obj.msgEntity.tag = data.getString("tag");
				obj.msgEntity.addtime = Long.valueOf(data.getString("addtime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public void setNetTaskInfo(NetTaskInfo netTask) {
			mNetTask = netTask;
		}
	}
}
