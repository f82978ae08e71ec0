/*
 * Loads the recommended block list for the feed. It reads from the server when the user is online
 * and the network is up, and otherwise from the cached first page. loadList builds the query and
 * runs a GET through RecommendCallback, which parses the reply with parseList; after a non-empty
 * first page it caches the raw JSON. The public flags record where the data came from and whether
 * parsing failed. They are only ever set to true, so a reused loader keeps earlier values.
 * parseList maps each info element to a FanxingBlockParams with type-specific extras and drops
 * items that lack required fields.
 */
package com.zaltatro.android.app.fanxing.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.entity.FanxingBlockParams;
import com.zaltatro.android.app.fanxing.spv.cache.CommentFormatter;
import com.zaltatro.android.app.fanxing.spv.cache.FanxingStatsReporter;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PassRecommendArgsUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐数据加载器 
 */
public class RecommendLoader {
	/** 是否取到服务器数据 */
	public boolean fromServer = false;
	/** 是否取到缓存数据 */
	public boolean fromCache = false;
	/** 是否解析失败 */
	public boolean parseFailed = false;
	/** 错误信息 */
	public String errorMessage = "";
	
	/**
	 * Returns null when no cached JSON exists, because parseList returns null for an empty string.
	 */
	public List<FanxingBlockParams> loadCachedList() {
		String json = CacheManager.getCache(KGCommonApplication.getContext(), "kan_all_fragment_first_page_data").get("json");
		return parseList(json);
	}
	
	/**
	 * Offline or without network, only page 1 falls back to the cache, and other pages get an
	 * empty list. The result can be null when page 1 has no cache.
	 */
	public List<FanxingBlockParams> loadList(int page, int fxpage, int pagesize, String baiducode) {
		List<FanxingBlockParams> list = new ArrayList<FanxingBlockParams>();
		
		if (!LoginManager.isOnline() || !DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
			if (page == 1) {
				list = loadCachedList();
				if (list != null) fromCache = true;
			}
			return list;
		}
		
		RecommendRequest request = new RecommendRequest();
		ResponseCallback callback = new RecommendCallback();
		Hashtable<String, Object> t = new Hashtable<String, Object>();
		t.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
		t.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
		
		String k = DisplayUtils.getDeviceId(KGApplication.getContext());
		// Only the last two characters of the device id are sent, and only when the id is not "0"
		// and is longer than three characters. For example, an id ending in 4f7a sends "7a".
		if (!k.equals("0") && k.length() > 3) {
			k = k.substring(k.length() - 2, k.length());
			t.put("device", k);
		}
		if (!TextUtils.isEmpty(baiducode)) t.put("baiducode", baiducode);
		t.put("page", page);
		t.put("fxpage", fxpage);
    	t.put("pagesize", pagesize);
    	
		// For a logged-in user (id above 0), the arguments from PassRecommendArgsUtil for 2 are
		// added when that check passes, and userid is not put here. Otherwise only the user id is
		// added.
		if(PassRecommendArgsUtil.getPassRecommendArgs(2) && UserVipHelper.getUserId() > 0) {
			PassRecommendArgsUtil.putRecommendArgs(2, t);
		} else if (UserVipHelper.getUserId() > 0) {
	    	t.put("userid", UserVipHelper.getUserId());
        }
		request.setParams(t);
		RequestExecutor2 executor = RequestExecutor2.create();
		
		try {
			executor.execute(request, callback);
			
			// Appends the parsed blocks only when the reply's status is 1. Otherwise the list
			// stays empty and fromServer stays false.
			callback.getResponseData(list);
			FanxingStatsReporter.report(list);
			
			// Only a non-empty parsed result overwrites the cache, so an empty reply keeps the
			// previous copy. Only page 1 writes this first-page key.
			if (page == 1 && list.size() > 0) {
				// The raw reply, not the parsed list, is cached. Later cache loads reparse it with
				// parseList, so the same filters apply.
				String json = ((RecommendCallback) callback).getResponseString();
				if (!TextUtils.isEmpty(json)) 
					CacheManager.getCache(KGCommonApplication.getContext(), "kan_all_fragment_first_page_data").put("json", json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error text comes from ErrorClassifier. On page 1 the list is then replaced by
			// the cached copy, which may be null.
			errorMessage = "" + ErrorClassifier.classify(e);
			if (page == 1) {
				list = loadCachedList();
				if (list != null) fromCache = true;
			}
		}
		return list;
	}
	
	private class RecommendRequest extends ProtocolRequest {
		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenMvmoduleShowHome;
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
			return null;
		}
	}

	private class RecommendCallback extends AbsResponseCallback<List<FanxingBlockParams>> {
		@Override
		public void getResponseData(List<FanxingBlockParams> list) {
			if (!TextUtils.isEmpty(responseString)) {
				try {
					JSONObject json = new JSONObject(responseString);
					
					// A status other than 1, or a body that is not JSON, adds nothing.
					if (json.optInt("status") == 1) {
						// parseList reparses the whole string. On a JSON error it sets parseFailed
						// and returns the blocks built so far.
						list.addAll(parseList(responseString));
						fromServer = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private List<FanxingBlockParams> parseList(String json) {
		if(TextUtils.isEmpty(json)) return null;
		List<FanxingBlockParams> list = new ArrayList<FanxingBlockParams>();
		try {
			// Expects data.info to be an array. Each element's type, title, img and action fill
			// the block's type, name, key and id.
			JSONArray array = new JSONObject(json).optJSONObject("data").optJSONArray("info");
			for (int i = 0; i < array.length(); i++) {
				FanxingBlockParams params = new FanxingBlockParams();
				params.setBlockType(array.optJSONObject(i).optInt("type"));
				params.setBlockName(array.optJSONObject(i).optString("title"));
				params.setBlockKey(array.optJSONObject(i).optString("img"));
				params.setBlockId(array.optJSONObject(i).optInt("action"));

				JSONObject extra = array.optJSONObject(i).optJSONObject("extra");
				// Types 1 and 4 share the video fields, and type 4 also carries userid.
				if (params.getBlockType() == 1 || params.getBlockType() == 4) {
					params.getExtras().put("mvhash", extra.optString("mvhash"));
					params.getExtras().put("playcount", extra.optString("playcount"));
					params.getExtras().put("singername", extra.optString("singername"));
					params.getExtras().put("videoname", extra.optString("videoname"));
					params.getExtras().put("username", extra.optString("username"));
					params.getExtras().put("publish", extra.optString("publish"));
					params.getExtras().put("description", extra.optString("description"));
					params.getExtras().put("remark", extra.optString("remark"));
					
					if (params.getBlockType() == 4)	params.getExtras().put("userid", extra.optString("userid"));
					
					// A missing or null comment is passed to CommentFormatter as -1. A comment
					// that is not a number throws here, which ends the loop and sets parseFailed.
					if (extra.has("comment") && !extra.isNull("comment"))
						params.setSortable(CommentFormatter.format((String)params.getExtras().get("mvhash"), extra.getInt("comment")));
					else
						params.setSortable(CommentFormatter.format((String)params.getExtras().get("mvhash"), -1));
					
					// The enter time holds videoid and is set only when that key is present.
					if(extra.has("videoid")) params.setEnterTime(extra.optLong("videoid"));
				} else if (params.getBlockType() == 2) {
					params.getExtras().put("roomid", extra.optString("roomid"));
					params.getExtras().put("ismobilelive", extra.optString("ismobilelive"));
					params.getExtras().put("fans", extra.optString("fans"));
					params.getExtras().put("kugouid", extra.optString("kugouid"));
					params.getExtras().put("fxid", extra.optString("fxid"));
					params.getExtras().put("rectext", extra.optString("rectext"));
					params.getExtras().put("rectextshowtime", extra.optString("rectextshowtime"));
					params.getExtras().put("activitypic", extra.optString("activitypic"));
				} else if (params.getBlockType() == 3) {
					params.getExtras().put("roomid", extra.optString("roomid"));
					params.getExtras().put("concertid", extra.optString("concertid"));
					params.getExtras().put("concerttype", extra.optString("concerttype"));
					params.getExtras().put("vipswitch", extra.optString("vipswitch"));
					params.getExtras().put("popularity", extra.optString("popularity"));
					params.getExtras().put("starttime", extra.optString("starttime"));
					params.getExtras().put("starnum", extra.optString("starnum"));
					params.getExtras().put("summary", extra.optString("summary"));
					params.getExtras().put("singername", extra.optString("singername"));
					params.getExtras().put("livetype", extra.optString("livetype"));
				}
				
				// 当类型为 1 时，验证是否需要过滤掉
				if (params.getBlockType() == 1) {
					// A type 1 block needs both mvhash and singername, plus at least one of
					// description or videoname. Type 4 applies the same rule with username in
					// place of singername. optString gives an empty string for missing keys, so
					// absent and empty values are treated alike.
					if (TextUtils.isEmpty((String)params.getExtras().get("mvhash")) || 
							TextUtils.isEmpty((String)params.getExtras().get("singername"))) continue;
					
					if (TextUtils.isEmpty((String)params.getExtras().get("description")) && 
							TextUtils.isEmpty((String)params.getExtras().get("videoname"))) continue;
				// 当类型为 4 时，验证是否需要过滤掉
				} else if (params.getBlockType() == 4) {
					if (TextUtils.isEmpty((String)params.getExtras().get("mvhash")) || 
							TextUtils.isEmpty((String)params.getExtras().get("username"))) continue;
					
					if (TextUtils.isEmpty((String)params.getExtras().get("description")) && 
							TextUtils.isEmpty((String)params.getExtras().get("videoname"))) continue;
				// 当类型为 2 时，验证是否需要过滤掉
				} else if (params.getBlockType() == 2) {
					// Type 2 needs only a title, while type 3 needs a title and a singer name.
					if (TextUtils.isEmpty(params.getBlockName())) continue;
				// 当类型为 3 时，验证是否需要过滤掉
				} else if (params.getBlockType() == 3) {
					if (TextUtils.isEmpty(params.getBlockName()) || 
							TextUtils.isEmpty((String)params.getExtras().get("singername"))) continue;
				}
				// Blocks of any other type are added without checks.
				list.add(params);
			}
		} catch (JSONException e) {
			parseFailed = true;
			e.printStackTrace();
		}
		return list;
	}
}
