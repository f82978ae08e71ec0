/*
 * Fetches one page of tag items for a list screen, where the constructor's type decides the
 * request and how the response is parsed. fetchList builds the GET query parameters, and the set
 * of parameters depends on type. ListRequest maps that same type to a config key for the endpoint.
 * ListCallback parses the reply into FanxingTagInfo items using the static parsers of
 * FanxingRecommendLoader. Both inner classes read the outer type and json fields. Errors are
 * printed, and a possibly empty list is returned instead of being thrown.
 */
package com.zaltatro.android.app.fanxing.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.fanxing.entity.FanxingTagInfo;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PassRecommendArgsUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FanxingListLoader {
	private int type;
	/**
	 * Label text stamped on every parsed item through withLabel; it is set once by the constructor
	 * and not changed afterwards.
	 */
	private String json = null;
	/**
	 * Reset to false at the start of each fetchList call and set true only by ListCallback when
	 * the response status is 1. This lets a caller tell an empty successful page from a failed one
	 * after fetchList returns.
	 */
	public boolean succeeded = false;
	
	public FanxingListLoader(int type, String rec_json) {
		super();
		this.type = type;
		this.json = rec_json;
	}
	
	/**
	 * Returns a new list on every call, filled by ListCallback after the blocking execute. The
	 * list stays empty on an empty response, a status other than 1, or any exception. A non-null
	 * id is sent for every type.
	 */
	public List<FanxingTagInfo> fetchList(int page, int pageSize, String baiduCode, String exids, Long id) {
		
		succeeded = false;
		List<FanxingTagInfo> list = new ArrayList<FanxingTagInfo>();
		ListRequest request = new ListRequest();
		
		ResponseCallback callback = new ListCallback();
		
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
		params.put("page", Integer.valueOf(page));
		params.put("pagesize", Integer.valueOf(pageSize));
		params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
		// baiducode is sent only for types 3, 4 and 5, and only when it is non-empty.
		if ((type == 4 || type == 3 || type == 5) && !TextUtils.isEmpty(baiduCode))
			params.put("baiducode", baiduCode);
		
		if (type == 4 || type == 6) {
			String device = DisplayUtils.getDeviceId(KGApplication.getContext());
			// Only the last character of the device id is sent, so an id ending in 7 sends
			// device=7. An id of "0" or an empty id sends no device parameter.
			if (!device.equals("0") && device.length() > 0) {
				device = device.substring(device.length()-1, device.length());
				params.put("device", device);
			}	
		}
		
		if (type == 4 && UserVipHelper.getLoginUserId() > 0) {
			params.put("userid", UserVipHelper.getLoginUserId());
		}
		
		if ((type == 3 || type == 5) && !TextUtils.isEmpty(exids)) {
			params.put("exids", exids);
		}
		
		if (id != null) {
			params.put("id", id);
		}
		
		// Types 1 and 2 share sort=4 and differ only in short, which is 0 for type 1 and 1 for
		// type 2. Both also get extra arguments added by PassRecommendArgsUtil.
		if (type == 1 || type == 2) {
			params.put("sort", Integer.valueOf(4));
			if (type == 1) {
				params.put("short", Integer.valueOf(0));
			}
			else {
				params.put("short", Integer.valueOf(1));
			}
			PassRecommendArgsUtil.putRecommendArgs(1, params);
		}
		
		request.setParams(params);
		RequestExecutor2 executor = RequestExecutor2.create();
		
		try {
			executor.execute(request,  callback);
			// getResponseData parses the responseString left on the callback, so it has to run
			// after execute.
			callback.getResponseData(list);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * GET request with no body whose endpoint comes from the config key for the outer type; any
	 * type outside 1 to 6 yields a null key.
	 */
	private class ListRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			ConfigKey key = null;
			

			switch (type) {
			case 1:
			case 2:				
				key = AppConfigKeys.LISTEN_MVMODULE_VIDEO_LIST;
	    		break;
			case 3:
				key = ListenConfigKeys.listenMvmoduleShowFxCategory;
				break;
			case 4:
				key = ListenConfigKeys.listenMvmoduleShowRecommend;
				break;	
			case 5:
				key = ListenConfigKeys.listenMvmoduleShowFxBlock;
				break;
			case 6:
				key = ListenConfigKeys.listenMvmoduleShowLiveBlock;
				break;
			default:
				break;
			}
			return key;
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
			return null;
		}
		
	}
	
	/**
	 * Appends items to the caller's list in place, one per entry of data.info, choosing the parser
	 * by the outer type.
	 */
	private class ListCallback extends  AbsResponseCallback<List<FanxingTagInfo>> {

		@Override
		public void getResponseData(List<FanxingTagInfo> list) {
			if (TextUtils.isEmpty(this.responseString)) {
				return;
			}

			try {
				JSONObject obj = new JSONObject(this.responseString);
				int status = obj.optInt("status");
				if (status == 1) {
					succeeded = true;
					JSONObject data = obj.optJSONObject("data");
					JSONArray info = data.optJSONArray("info");
					
					for (int i = 0; i < info.length(); i++) {
						FanxingTagInfo resource = null;
						
						switch (type) {
						case 1:
						case 2:
							resource = FanxingRecommendLoader.parseVideoItem(info.optJSONObject(i), type);
				    		list.add(resource.withLabel(json));
							break;
						case 3:
						case 5:
							resource = FanxingRecommendLoader.parseRoomItem(info.optJSONObject(i));
				    		list.add(resource.withLabel(json));
							break;
						case 6:
							resource = FanxingRecommendLoader.parseConcertItem(info.optJSONObject(i));
				    		list.add(resource.withLabel(json));
							break;
						// Type 4 entries wrap their item in content, and the entry's own type
						// picks the parser: 2 room, 1 video as type 1, 4 video as type 2, 3
						// concert. Any other sub type adds nothing.
						case 4:
							// sub type
							int exttype = info.optJSONObject(i).optInt("type");
							JSONObject ctype = null;
							ctype = info.optJSONObject(i).optJSONObject("content");
							
							if (exttype == 2) {
								resource = FanxingRecommendLoader.parseRoomItem(ctype);
					    		list.add(resource.withLabel(json));
							}
							else if (exttype == 1) {
								resource = FanxingRecommendLoader.parseVideoItem(ctype, 1);
					    		list.add(resource.withLabel(json));
							}
							else if (exttype == 4) {
								resource = FanxingRecommendLoader.parseVideoItem(ctype, 2);
					    		list.add(resource.withLabel(json));
							}
							else if (exttype == 3) {
								resource = FanxingRecommendLoader.parseConcertItem(ctype);
					    		list.add(resource.withLabel(json));
							}

							break;
	
						default:
							break;
						}

					}
				}
			} catch (Exception e) {
				// Items added before the failure stay in the list, and succeeded keeps whatever
				// value it already had.
				e.printStackTrace();
			}
		}
	}
}
