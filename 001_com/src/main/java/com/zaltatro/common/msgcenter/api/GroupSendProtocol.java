/*
 * Posts a text message to a group and returns the server's message id, tag and add time wrapped in
 * a GroupSendResult. sendGroupMessage builds the form fields: group id, sender id, message,
 * version 2, token and app id. It signs them together with version, platform and encrypted device
 * id, and hands both the raw fields and the signed table to a GroupSendRequest. After
 * RequestExecutor2 runs the request, GroupSendResponseParser fills the result. On success the
 * method copies the message text and the caller's uid into the message entity. The protocol object
 * also keeps a NetTaskInfo that getNetTask exposes after the call.
 */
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
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.RequestOption;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSendProtocol {

	/**
	 * useApIdAppKey picks the endpoint config key inside GroupSendRequest. Returns null when
	 * execute throws; otherwise it returns a result whose success the caller must check.
	 */
	public GroupSendResult sendGroupMessage(int groupid,long myuid,String message,boolean useApIdAppKey){
		UserInfo userInfo = UserVipHelper.getLoginInfo();
		Hashtable<String, Object> signbody = new Hashtable<String, Object>();
		signbody.put("version", com.zaltatro.common.utils.DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		signbody.put("plat", com.zaltatro.common.utils.DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		signbody.put("imei", com.zaltatro.common.utils.StringUtils.encrypt(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));
		Hashtable<String, Object> postData = new Hashtable<String, Object>();
		postData.put("groupid", groupid);
		postData.put("fromid", userInfo.userId);
		postData.put("message", message);
		postData.put("ver", 2);
		// Long.valueOf throws for a missing or non-numeric app id config value. This happens
		// outside the try below, so that exception leaves the method.
		final long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
		postData.put("token", userInfo.token);
		postData.put("appid", appid);
		// encodeSignedParams combines signbody and postData with a timestamp in seconds; this
		// signed table is what setParams hands to the base request.
		Hashtable<String, Object> mReqParams = SecureSignShareUtils.encodeSignedParams(signbody, postData,"SIGN_KEY_PLACEHOLDER", System.currentTimeMillis()/1000);
		// The request also keeps postData in its own params field, and getPostRequestEntity builds
		// the form body from that field.
		GroupSendRequest request = new GroupSendRequest(postData,useApIdAppKey);
		GroupSendResponseParser responseParser = new GroupSendResponseParser();
		GroupSendResult result = null;
		request.setParams(mReqParams);
		// Reset on every send. The parser's setNetTaskInfo, if called during execute, replaces it.
		mNetTask = new  NetTaskInfo();
		try {
			RequestExecutor2.create().execute(request, (ResponseCallback)responseParser);
			result = new GroupSendResult();
			responseParser.getResponseData(result);
			// On success the server's msgid, tag and addtime are kept, and the local message text
			// is added. Both uid and myuid take the caller's myuid.
			if(result.isSuccess()){
				result.msgEntity.message = message;
				result.msgEntity.myuid = myuid;
				result.msgEntity.uid = myuid;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static class GroupSendRequest extends ProtocolRequest implements RequestOption {
		private Hashtable<String, Object> params;
		private boolean isUseApIdAppKey = false;
		public GroupSendRequest(Hashtable<String, Object> params,boolean isUseApIdAppKey) {
			this.params = params;
			this.isUseApIdAppKey = isUseApIdAppKey;
		}

		/**
		 * 用于获取该请求要连接的url地址
		 * @return url
		 */
		public ConfigKey getConfigKey() {
			// false selects the group message endpoint, true the tag endpoint.
			if(!isUseApIdAppKey){
				return ListenConfigKeys.listenKugroup2MessageGroup;
			}else{
				return ListenConfigKeys.listenKugroup2MessageTag;
			}
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "GroupSend";
		}
		
		public HttpEntity getPostRequestEntity() {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();// 保存参数
			// 循环添加参数
			if (params != null) {
				Set<Entry<String, Object>> paramsEntrySet = params.entrySet();
				// Each value is sent via toString. Hashtable cannot hold null values, so every
				// entry converts.
				for (Entry<String, Object> paramsEntry : paramsEntrySet) {
					nvps.add(new BasicNameValuePair(paramsEntry.getKey(),
							paramsEntry.getValue().toString()));
				}
			}
			try {
				// Returns null only if UTF-8 is unsupported.
				return new UrlEncodedFormEntity(nvps, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}


	}
	
	/**
	 * Non-static so that setNetTaskInfo can write the enclosing protocol's mNetTask.
	 */
	public class GroupSendResponseParser extends ApmListener<GroupSendResult> {

		@Override
		public void getResponseData(GroupSendResult obj) {
			// When responseText is null the result keeps its defaults, including status 0.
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
				// msgid and addtime arrive as strings and are parsed into longs. A non-numeric
				// value throws NumberFormatException, which is not caught here. It reaches the
				// catch in sendGroupMessage, which then returns the partly filled result.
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

	public NetTaskInfo getNetTask()
	{
		return mNetTask;
	}
	
	private NetTaskInfo mNetTask;
}
