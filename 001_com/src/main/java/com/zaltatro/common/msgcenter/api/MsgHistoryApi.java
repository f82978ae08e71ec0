/*
 * Fetches message history from the message center, either for one tag through a signed GET or for
 * several tags at once through a signed POST. fetchHistory puts its query values and the common
 * parameters into the signed map. fetchMultiHistory signs only the common parameters, together
 * with its JSON body. Both handlers go through HistoryResult.parseJson, which builds MsgEntity
 * objects and then queues syncPendingMessages on TaskExecutor. That task reports arrival for
 * messages flagged arep 1 whose stored send state is -1.
 */
package com.zaltatro.common.msgcenter.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.util.SignUtil;
import com.zaltatro.common.msgcenter.store.MsgDao;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史消息拉取
 * 
 */
public class MsgHistoryApi {

	/**
	 * 获取历史消息
	 */
	public HistoryResult fetchHistory(long uid, String tag, long maxId,
			int pageSize, boolean seq, boolean isguest) {
		// uid 0 or below returns null without a request.
		if (uid <= 0)
			return null;
        Hashtable<String,Object> params = new Hashtable<String,Object>();
        params.put("uid", uid);
        params.put("tag", tag);
        // Optional values are sent only when set. maxId and pageSize are sent only when positive,
        // and iseq and isguest as 1 only when true, while filter is always 1. E.g. maxId 0,
        // pageSize 20 and seq true send pagesize=20 and iseq=1 but no maxid.
        if (maxId > 0) {
            params.put("maxid", maxId);
        }
        if (pageSize > 0) {
            params.put("pagesize", pageSize);
        }
        if(seq) {
        	params.put("iseq", 1);
        }
        if(isguest) {
        	params.put("isguest", 1);
        }
        params.put("filter", 1);
        
        String mAppId = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppid);
		String mAppKey = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppkey);
		params.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
		
		HistoryRequest req = new HistoryRequest();
        HistoryResponseHandler rh = new HistoryResponseHandler(uid);
        // This overload has no body argument, so only the query parameters are signed;
        // HistoryRequest sends no entity.
        String singeString = SignUtil.sign(params, mAppId,
				mAppKey,
				(System.currentTimeMillis() / 1000),  true);
		req.setSignedParams(singeString);

        HistoryResult result = null;
        try {
			// A thrown exception returns null; otherwise a HistoryResult is returned even when the
			// reply was empty.
			RequestExecutor2.create().execute(req, (ResponseCallback) rh);
            result = new HistoryResult();
            rh.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}

	public MultiHistoryResult fetchMultiHistory(List<String> tags, long uid) {
		// Unlike fetchHistory, uid 0 passes; only a negative uid, a null list or an empty list
		// returns null.
		if(uid < 0 || tags == null || tags.size() == 0)
			return null;
		MultiHistoryRequest req = new MultiHistoryRequest(uid, tags);
		MultiHistoryResponseHandler rh = new MultiHistoryResponseHandler(uid);
		MultiHistoryResult result = null;
		                
        // The JSON body is read back as text so that it can be signed together with the common
        // parameters below.
        HttpEntity httpEntity = req.getPostRequestEntity();
		String bodyData=null;
		if (httpEntity != null) {
			try {
				bodyData = EntityUtils.toString(httpEntity);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Hashtable<String,Object> paramsMap = new Hashtable<String,Object>();

		String mAppId = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppid);
		String mAppKey = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenUsersdkparamAppkey);
		paramsMap.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
		
		String singeString = SignUtil.sign(paramsMap, mAppId,
				mAppKey,
				(System.currentTimeMillis() / 1000), bodyData, true);
		req.setSignedParams(singeString);
		
		try {
			RequestExecutor2.create().execute(req, (ResponseCallback) rh);
			result = new MultiHistoryResult();
            rh.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}

	private static class HistoryRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenMcenterUrlHistory;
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
			return "MsgHistory";
		}

	}

	private static class HistoryResponseHandler extends
			AbsResponseCallback<HistoryResult> {
		private long uid;

		public HistoryResponseHandler(long uid) {
			super();
			this.uid = uid;
		}

		@Override
		public void getResponseData(HistoryResult entity) {
			if (responseString == null) {
				return;
			}
			try {
				JSONObject jo = new JSONObject(responseString);
				// needTag is false, so a single-tag reply is not required to carry a tag field and
				// result.tag stays null.
				entity.parseJson(jo, uid, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static class MultiHistoryRequest extends ProtocolRequest {
		private String body = null;
		private long uid;
		private List<String> tags;
		public MultiHistoryRequest(long uid, List<String> tags) {
			super();
			this.uid = uid;
			this.tags = tags;
			JSONObject jo = new JSONObject();
			try {
				jo.put("uid", uid);
				JSONArray jArray = new JSONArray();
				// Body example: uid 5 with tags "a" and "b" gives {"uid":5,"tags":["a","b"]}.
				for(int i = 0; tags != null && i < tags.size(); ++i) {
					jArray.put(tags.get(i));
				}
				jo.put("tags", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			body = jo.toString();
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenMcenterUrlMultiHistory;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			HttpEntity v = null;
        	try {
				v = new StringEntity(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            return v;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "MsgMultiHis";
		}
		
	}
	
	private static class MultiHistoryResponseHandler extends AbsResponseCallback<MultiHistoryResult> {
		private long uid;

		public MultiHistoryResponseHandler(long uid) {
			super();
			this.uid = uid;
		}

		@Override
		public void getResponseData(MultiHistoryResult entity) {
			if (responseString == null) {
				return;
			}
			try {
				JSONObject jo = new JSONObject(responseString);
				// Only status and errcode are read at the top level; error is left null.
				entity.status = jo.getInt("status");
				entity.errcode = jo.getInt("errcode");
				// A missing data array leaves results null; an empty one gives an empty list.
				JSONArray jarry = jo.optJSONArray("data");
				if (jarry != null) {
					entity.results = new ArrayList<HistoryResult>();
					for(int i = 0; i < jarry.length(); ++i) {
						// Each entry is parsed in its own try and added only after parsing
						// succeeds. An entry missing a required key, such as tag (read because
						// needTag is true), is skipped and the others are kept.
						try {
							HistoryResult result = new HistoryResult();
							result.parseJson(jarry.getJSONObject(i), uid, true);
							entity.results.add(result);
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
	 * 代表历史消息拉取结果的数据结构
	 */
	public static class HistoryResult {
		public int status;
		public int errcode;
		public String error;
		public List<MsgEntity> messages;
		public String tag;
		/**
		 * Raw isend value; optInt gives 0 when the key is absent, so isEnd() is then false.
		 */
		private int isEnd = 0;

		public boolean isEnd() {
			return isEnd == 1;
		}

		public boolean isSuccess() {
			return status == 1;
		}

		public boolean isRejected() {
			return errcode == 2003;
		}
		
		public boolean isNotMember(){
			return errcode == 3003;
		}
		public void parseJson(JSONObject jo, long uid, boolean needTag)
				throws JSONException {
			status = jo.getInt("status");
			errcode = jo.getInt("errcode");
			error = jo.getString("error");
			isEnd = jo.optInt("isend");
			if(needTag) {
				tag = jo.getString("tag");
			}
			// Without a list array, messages stays null and no background report is queued.
			JSONArray jarry = jo.optJSONArray("list");
			if (jarry != null) {
				messages = new ArrayList<MsgEntity>();
				for (int i = 0; i < jarry.length(); i++) {
					JSONObject o = jarry.getJSONObject(i);
					try {
						// Only the last entry of a reply with isend 1 is built with the end flag:
						// three entries with isend 1 flag index 2 only.
						MsgEntity msg = MsgEntity.buildFromJson(o, uid,
								isEnd() && i == jarry.length() - 1);
						// Entries for which buildFromJson returns null are dropped.
						if (msg != null){
							messages.add(msg);
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The report runs on TaskExecutor after parseJson returns, using the same list
				// this result exposes in messages.
				TaskExecutor.getInstance().execute(new Runnable() {

					@Override
					public void run() {
						syncPendingMessages(messages);
					}
				});
			}

		}
	}

	/**
	 * 将之前触达sdk未上报的消息进行上报
	 * 
	 * @param messages
	 */
	private static void syncPendingMessages(List<MsgEntity> messages) {
		// The list is copied first, and the loop iterates over the copy.
		List<MsgEntity> pending = new ArrayList<MsgEntity>();
		pending.addAll(messages);
		List<MsgEntity> targets = new ArrayList<MsgEntity>();
		for (MsgEntity msg : pending) {
			// A message is reported only if arep is 1 and MsgDao returns -1 for its tag, the
			// logged-in user and its id; null entries are skipped.
			if (msg != null && msg.arep == 1
					&& MsgDao.getSendState(msg.tag, UserVipHelper.getLoginUserId(), msg.msgid) == -1) {
				targets.add(msg);
			}
		}
		if (!CollectionUtils.isEmpty((Collection) targets)) {
			MsgArrivalReportProtocol protocol = new MsgArrivalReportProtocol();
			// A null result or a status other than 1 triggers exactly one more attempt with the
			// same list, and the second result is not checked.
			MsgArrivalReportProtocol.MsgArrivalReportResult result = protocol.reportArrival(targets);
			if (result == null || result.status != 1) {
				protocol.reportArrival(targets);
			}
		}
	}

	/**
	 * 代表批量tag消息结果的数据结构
	 */
	public static class MultiHistoryResult {
		public int status;
		public int errcode;
		public String error;
		public List<HistoryResult> results;
		public boolean isSuccess() {
			return status == 1;
		}
	}
}
