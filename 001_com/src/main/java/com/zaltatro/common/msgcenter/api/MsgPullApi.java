/*
 * Pulls new messages for a user with a signed GET that carries channel, machine id, user type and
 * the common parameters. fetchLatest shares MsgCenterUtils.lastPullUid across calls: it compares
 * the requested uid with the previous one before overwriting it. For a repeat pull of the same
 * positive uid, while the VariableStore flag is on, it also sends the highest stored id for the
 * "system" tag. PullResponseHandler parses status, errcode, error and the message list into a
 * PullResult.
 */
package com.zaltatro.common.msgcenter.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.util.MsgCenterUtils;
import com.zaltatro.common.msgcenter.util.SignUtil;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  
 * 增量消息拉取
 *
 */
public class MsgPullApi {

	/**
	 * 拉取指定用户的消息【通道消息拉取接口2】
	 */
	public PullResult fetchLatest(long uid) {
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();
		parameters.put("chl", MsgCenterUtils.getChannel());
		parameters.put("machine", MsgCenterUtils.getMachineId());
		parameters.put("utype", MsgCenterUtils.getUserType());
		//同一用户再次拉取时带上系统消息最大id
		if (VariableStore.getInstance().getBoolean(60, false) && MsgCenterUtils.lastPullUid == uid && uid > 0) {
			parameters.put("msgid", MsgDao.getMaxMsgIdByTag("system"));
		}
		//记录本次拉取的用户id
		MsgCenterUtils.lastPullUid = uid;

		String mAppId = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppid);
		String mAppKey = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppkey);
		parameters.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
		PullRequest req = new PullRequest();
		PullResponseHandler rh = new PullResponseHandler(uid);
		PullResult result = null;
		// This overload has no body argument, so the query parameters themselves are signed;
		// PullRequest sends no entity.
		String singeString = SignUtil.sign(parameters, mAppId,
				mAppKey,(System.currentTimeMillis() / 1000), true);
		req.setSignedParams(singeString);

		try {
			// A thrown exception returns null; otherwise a PullResult is returned even for an
			// empty reply.
			RequestExecutor2.create().execute(req, (ResponseCallback) rh);
			result = new PullResult();
            rh.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static class PullRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenMcenterUrlPullV2;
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
			return "MsgPull";
		}

	}

	private static class PullResponseHandler extends AbsResponseCallback<PullResult> {
		private long uid;

		public PullResponseHandler(long uid) {
			super();
			this.uid = uid;
		}

		@Override
		public void getResponseData(PullResult entity) {
			// No response text leaves the PullResult at its defaults, with messages null.
			if(responseString == null) {
				return;
			}
			try {
				JSONObject jo = new JSONObject(responseString);
				
				// A missing status, errcode or error throws to the outer catch, and the message
				// list is then not parsed.
				entity.status = jo.getInt("status");
				entity.errcode = jo.getInt("errcode");
				entity.error = jo.getString("error");
				// A missing list array leaves messages null; an empty one gives an empty list.
				JSONArray jarry = jo.optJSONArray("list");
				if(jarry != null) {
					entity.messages = new ArrayList<MsgEntity>();
					for(int i = 0; i < jarry.length(); i++) {
						try {
							// Pull entries are always built with the end flag false. A bad entry
							// is skipped and null results are dropped.
							MsgEntity msg = MsgEntity.buildFromJson(jarry.getJSONObject(i), uid, false); 
							if(msg != null)
								entity.messages.add(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 代表增量消息拉取结果的数据结构
	 */
	public static class PullResult {
		public int status;
		public int errcode;
		public String error;
		public List<MsgEntity> messages;

		public boolean isSuccess() {
			return status == 1;
		}
	}
}
