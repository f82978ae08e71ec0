/*
 * Fetches a list of moments for the logged-in user with one blocking POST. fetchList sends a
 * FlowZoneListRequest carrying signed app fields, the user id, an encrypted token payload and the
 * caller's uniqueKey and type. It then has the FlowZoneListCallback parse the captured response
 * into a ZoneListResult. Each list entry is parsed on its own through
 * FlowZoneFeedLoader.parseFlowZone, so bad entries drop out without losing the rest. Exceptions
 * are swallowed, and callers check status and zoneList.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.request;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.FlowZoneBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.data.FlowZoneFeedLoader;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.ZoneListResult;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* 动态列表
*/
public class FlowZoneListApi {

	/**
	 * Synchronous. The callback parses only after execute returns, so a throwing execute skips
	 * parsing and the result keeps its default fields.
	 */
	public ZoneListResult fetchList(String uniqueKey, String type) {
		ZoneListResult result = new ZoneListResult();
		FlowZoneListRequest request = new FlowZoneListRequest(uniqueKey, type);
		ResponseCallback callback = new FlowZoneListCallback();
		try {
			RequestExecutor2.create().execute(request, callback);
			callback.getResponseData(result);
		} catch (Exception e) {
			if (DebugLog.isDebug) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public class FlowZoneListCallback extends ApmListener<ZoneListResult> {
	    
	    /**
	     * Raw text from setContent; stays null until a non-empty body arrives.
	     */
	    private String body;

		@Override
	    public void setContent(byte[] bytes) {
			if (bytes != null && bytes.length > 0) {
				body = new String(bytes);
	        }
	    }

		/**
		 * status and errorCode are read first. List parsing runs only for status 1 with a data
		 * object.
		 */
		@Override
	    public void getResponseData(ZoneListResult response) {
			try {
				JSONObject objectResponse = new JSONObject(body);
				response.status = objectResponse.getInt("status");
				response.errorCode = objectResponse.getInt("error_code");
				
				if (response.status == 1) {
					 if(objectResponse.has("data")) {
						JSONObject dataObject = objectResponse.getJSONObject("data");
						JSONArray listArray = dataObject.optJSONArray("list");
						// An empty list leaves zoneList unassigned rather than setting an empty
						// one.
						if (listArray.length() > 0) {
							// Capacity 5 is only an initial size; the list grows as entries are
							// added.
							ArrayList<FlowZoneBean> zoneList = new ArrayList<FlowZoneBean>(5);
							for (int i = 0; i < listArray.length(); i++) {
								// Each entry has its own try. With four entries where the second
								// throws and the third parses to null, zoneList ends with two
								// beans in their original order.
								try{
								FlowZoneBean zone = FlowZoneFeedLoader.parseFlowZone(listArray.getJSONObject(i));
								if (zone == null) {
									continue;
								}
								zoneList.add(zone);
								}catch(Exception e){
									if(DebugLog.isDebug){
										e.printStackTrace();
									}
								}
							}
							response.zoneList = zoneList;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
		 
		@Override
	    public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
	    }

		@Override
		public void setNetTaskInfo(NetTaskInfo taskInfo) {
			
		}

		@Override
		public void onResponseHeaders(int i, String responseContent,
				int responseCode, org.apache.http.Header[] headers) {
			
		}

		@Override
		public void onResponseBody(int i, String responseContent,
				int responseCode, byte[] data) {
			
		}

	}
	class FlowZoneListRequest extends ProtocolRequest {
		private String uniqueKey = "";
		private String type = "";

		public FlowZoneListRequest(String uniqueKey, String type) {
			this.uniqueKey = uniqueKey;
			this.type = type;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_UCENTER_URL_GET_RECOMMEND;
		}

		@Override
		public String getRequestType() {
			// 方法
			return "POST";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				// Fallback app id, used if the config value is absent or not a number.
				long appId = 2590;
				try {
					appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
				} catch (Exception e) {
					if (DebugLog.isDebug) {
						DebugLog.e("AbsUserInfoRequestPackage", "get appid error");
					}
				}
				String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);

				String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
				int clientVersion = CodeUtils.getVersionCode(KGCommonApplication.getContext());
				// Epoch seconds truncated to int, shared by clienttime, the key hash and the
				// encrypted p object.
				int clientTime = (int) (System.currentTimeMillis() / 1000);

				UserInfo loginUserInfo = UserVipHelper.getLoginInfo();

				JSONObject json = new JSONObject();
				json.put("appid", appId);
				json.put("clientver", clientVersion);
				json.put("mid", mid);
				json.put("clienttime", clientTime);
				json.put("key",
						CodeUtils.buildHash(appId, appKey, clientVersion, clientTime + ""));
				json.put("userid", loginUserInfo.userId);

				// clienttime and the login token are encrypted together into p, using the key text
				// from config.
				JSONObject pObject = new JSONObject();
				pObject.put("clienttime", clientTime);
				pObject.put("token", loginUserInfo.token);
				String p = ParamEncryptor.encrypt(pObject.toString(),
						ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));

				json.put("p", p);
				json.put("uniqkey", uniqueKey);
				json.put("type", type);
				String params = json.toString();
				return new StringEntity(params);
			} catch (Exception e) {
				if (DebugLog.isDebugEnabled()) {
					e.printStackTrace();
				}
				// Returns null for any failure while building the body instead of throwing.
				return null;
			}
		}

		@Override
		public String getRequestModuleName() {
			return "FlowMoment";
		}

	}

}
