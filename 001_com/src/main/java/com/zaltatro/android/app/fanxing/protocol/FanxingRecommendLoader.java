/*
 * Loads the recommendation page as a list of categories, each holding parsed tag items, and falls
 * back to a cached copy of page 1. fetchRecommend either serves that cache directly or sends a GET
 * request built from device, user and excluded-id parameters. RecommendCallback parses a status-1
 * reply through parseList, and for a non-empty page 1 the raw JSON is saved to the cache that
 * loadCachedFirstPage reads. The public flags and errorCode record which path ran and are never
 * reset, so they reflect every call made on one instance. The static parse*Item methods turn
 * single JSON items into FanxingTagInfo and are also used by FanxingListLoader.
 */
package com.zaltatro.android.app.fanxing.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.entity.FanxingCategory;
import com.zaltatro.android.app.fanxing.entity.FanxingTagInfo;
import com.zaltatro.android.app.fanxing.spv.cache.CommentFormatter;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.fanxing.base.error.FanxingEmptyException;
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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanxingRecommendLoader {
	public boolean networkSuccess = false;
	public boolean cacheLoaded = false;
	public boolean parseFailed = false;
	public boolean cacheRequested = false;
	public String errorCode = "";
	
	/**
	 * Reads the raw JSON saved under "json" by a successful page-1 fetch and parses it exactly
	 * like a network response. Returns null when the stored string is null or empty.
	 */
	public List<FanxingCategory> loadCachedFirstPage() {
		CacheManager cm = CacheManager.getInstance(KGCommonApplication.getContext(), "kan_rec_fragment_first_page_data");
		String rawData = cm.getString("json");
		List<FanxingCategory> list = parseList(rawData);
		return list;
	}
	
	/**
	 * Joins the collected user ids with commas and skips empty ones: ["12", "", "34"] gives
	 * "12,34". Returns null when no ids were collected, and an empty string when every id was
	 * empty.
	 */
	private String buildExids(ArrayList<FanxingCategory> lastCategories) {
		String exids = null;
		ArrayList<String> users = collectUserIds(lastCategories);
		if (users == null || users.size() < 1) {
			return null;
		}
		int offset = 0;
		StringBuffer buffer = new StringBuffer();
		for (String u : users) {
			if (TextUtils.isEmpty(u)) {
				continue;
			}
			if (offset != 0) {
				buffer.append(",");
			}
			buffer.append(u);
			offset++;
		}
		exids = buffer.toString();
		return exids;
	}
	
	/**
	 * Gathers the kugouid extras of type-2 items in categories 3, 4 and 5 of the previous page,
	 * for the exids parameter. Returns null rather than an empty list when nothing qualifies.
	 */
	private ArrayList<String> collectUserIds(ArrayList<FanxingCategory> lastCategories) {
		ArrayList<String> users = null;

		if (lastCategories == null || lastCategories.size() <= 0) {
			return users;
		}

		for (FanxingCategory cat : lastCategories) {
			switch (cat.getCategoryId()) {
			case 3:
			case 4:
			case 5:
				List<FanxingTagInfo> items = cat.getTags();
				if (items == null || items.size() <= 0) {
					continue;
				}

				for (FanxingTagInfo item : items) {
					if (item.getType() == 2) {
						Map<String, String> mapParams = item.getExtras();
						if (mapParams != null) {
							Object userid = mapParams.get("kugouid");
							// For items built by parseRoomItem the value is always a String,
							// possibly empty; empty values are skipped later in buildExids.
							if (userid != null && (userid instanceof String)) {
								if (users == null) {
									users = new ArrayList<String>();
								}
								users.add((String) userid);
							}
						}
					}
				}
				break;
			default:
				continue;
			}

		}

		return users;
	}
	
	
	/**
	 * Returns the categories for the given page. If the network call throws, page 1 records
	 * errorCode and falls back to the cache, which may return null, while later pages throw
	 * FanxingEmptyException. A reply whose status is not 1 returns an empty list and leaves the
	 * cache unchanged.
	 */
	public List<FanxingCategory> fetchRecommend(String baiduCode, int page, 
			ArrayList<FanxingCategory> lastCategories) throws FanxingEmptyException {
		
		List<FanxingCategory> list = new ArrayList<FanxingCategory>();
		//第一页且任一检查不通过时，直接读取缓存的第一页数据，不走网络
		if (page == 1 && (!LoginManager.isOnline() || !DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext()))) {
			
			list = this.loadCachedFirstPage();
			// cacheLoaded means the cache read produced a list, possibly an empty one;
			// cacheRequested only means the cache was tried.
			if (list != null) {
				cacheLoaded = true;
			}
			cacheRequested = true;
			
			return list;
		}
		
		RecommendRequest request = new RecommendRequest();
		ResponseCallback callback = new RecommendCallback();
		
		Hashtable<String, Object> params = new Hashtable<String, Object>();

		params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
		params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
		params.put("page", Integer.valueOf(page));
		// Only the last character of the device id is sent, as in FanxingListLoader.
		String device = DisplayUtils.getDeviceId(KGApplication.getContext());
		if (!device.equals("0") && device.length() > 0) {
			device = device.substring(device.length()-1, device.length());
			params.put("device", device);
		}
		
		if (!TextUtils.isEmpty(baiduCode)) {
			params.put("baiducode", baiduCode);
		}
		
		if (UserVipHelper.getLoginUserId() > 0) {
			params.put("userid", UserVipHelper.getLoginUserId());
		}
		
		String exids = buildExids(lastCategories);
		if (!TextUtils.isEmpty(exids)) {
			params.put("exids", exids);
		}
		
		request.setParams(params);
		RequestExecutor2 executor = RequestExecutor2.create();

		try {
			executor.execute(request,  callback);
			callback.getResponseData(list);
			
			// Only a non-empty page 1 is written to the cache, so an empty result never overwrites
			// the previously saved page.
			if (list.size() > 0) {
				String json = ((RecommendCallback)callback).getResponseString();
				if (!TextUtils.isEmpty(json) && page == 1) {
					CacheManager cm = CacheManager.getInstance(KGCommonApplication.getContext(), "kan_rec_fragment_first_page_data");
					cm.putString("json", json);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if (page == 1) {
				// errorCode is set only on this page-1 failure path, from the classified
				// exception, before the cache fallback.
				errorCode = String.valueOf(ErrorClassifier.classify(e));
				list = loadCachedFirstPage();
				if (list != null) {
					cacheLoaded = true;
				}
				cacheRequested = true;
			} else {
				throw new FanxingEmptyException();
			}
			
		}
		
		return list;
	}
	
	/**
	 * GET request with no body, always sent to the endpoint under listenMvmoduleShowModule.
	 */
	private class RecommendRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenMvmoduleShowModule;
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
	 * Appends parsed categories to the caller's list. An empty response or malformed JSON leaves
	 * the list untouched.
	 */
	private class RecommendCallback extends  AbsResponseCallback<List<FanxingCategory>> {
		
		@Override
		public void getResponseData(List<FanxingCategory> list) {
			if (TextUtils.isEmpty(this.responseString)) {
				return;
			}
			
			try {
				JSONObject obj = new JSONObject(this.responseString);
				int status = obj.optInt("status");
				
				// Only status 1 fills the list and sets networkSuccess. The same responseString is
				// then parsed again by parseList.
				if (status == 1) {
					List<FanxingCategory> rlist = parseList(responseString);
					list.addAll(rlist);
					networkSuccess = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	
	/**
	 * Builds one category per object in data.info and parses its content array by the category
	 * type. Categories with three or fewer items are dropped: 3 items are skipped, 4 are kept.
	 * Returns null for empty input. On JSONException it sets parseFailed and returns the
	 * categories completed so far.
	 */
	private List<FanxingCategory> parseList(String jsonString) {
		
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		
		List<FanxingCategory> list = new ArrayList<FanxingCategory>();
		
		try {
			JSONObject obj = new JSONObject(jsonString);
			JSONObject data = obj.optJSONObject("data");
			JSONArray info = data.optJSONArray("info");
			
			for (int i = 0; i < info.length(); i++) {
				JSONObject item = info.optJSONObject(i);
				if (item != null) {
					FanxingCategory category = new FanxingCategory();
					
					int type = item.optInt("type");
					String title = item.optString("title");
					category.setCategoryId(type);
					category.withTitle(title);
					category.setTagId(item.optLong("tagid"));
					category.setMore(item.optString("more"));
					category.setKey(item.optString("key"));
					category.setTagName(item.optString("tagname"));
					
					JSONArray content = info.optJSONObject(i).optJSONArray("content");
					for (int j = 0; j < content.length(); j++) {
						FanxingTagInfo tag = new FanxingTagInfo();
						
						// In type 4, each entry's own type selects the parser: 2 room, 1 video as
						// type 1, 4 video as type 2, 3 concert. Any other sub type, or a category
						// type outside 1 to 6, keeps the blank FanxingTagInfo created above, which
						// is still labelled and added.
						switch (type) {
						case 1:
						case 2:
							tag = parseVideoItem(content.optJSONObject(j), type);
							break;
						case 3:
							tag = parseRoomItem(content.optJSONObject(j));
							break;
						case 4:
							// sub type
							int exttype = content.optJSONObject(j).optInt("type");
							JSONObject  ctype = content.optJSONObject(j).optJSONObject("content");
							
							if (exttype == 2) {
								tag = parseRoomItem(ctype);
							} else if (exttype == 1) {
								tag = parseVideoItem(ctype, 1);
							} else if (exttype == 4) {
								tag = parseVideoItem(ctype, 2);
							} else if  (exttype == 3) {
								tag = parseConcertItem(ctype);
							}

							break;
						case 5:
							tag = parseRoomItem(content.optJSONObject(j));
							break;
						case 6:
							tag = parseConcertItem(content.optJSONObject(j));
							break;
						default:
							break;

						}

						// Every item, including a blank one, is labelled with its category title.
						tag.withLabel(category.getTitle());
						category.getTags().add(tag);
					}
					List<FanxingTagInfo> infos = category.getTags();
					if (infos != null && infos.size() > 3) {
						list.add(category);
					}
					
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			parseFailed = true;
		}
		
		return list;
	}

	/**
	 * Builds a type-3 item. Every field is read with optString, so a missing key becomes an empty
	 * string.
	 */
	public static FanxingTagInfo parseConcertItem(JSONObject jsonObject) {
		FanxingTagInfo tag = new FanxingTagInfo();
		tag.setType(3);
		tag.setIconUrl(jsonObject.optString("img"));
		tag.setName(jsonObject.optString("title"));
		tag.getExtras().put("roomid", jsonObject.optString("roomid"));
		tag.getExtras().put("concertid", jsonObject.optString("concertid"));
		tag.getExtras().put("concerttype", jsonObject.optString("concerttype"));
		tag.getExtras().put("vipswitch", jsonObject.optString("vipswitch"));
		tag.getExtras().put("starttime", jsonObject.optString("starttime"));
		tag.getExtras().put("starnum", jsonObject.optString("starnum"));
		tag.getExtras().put("summary", jsonObject.optString("summary"));
		tag.getExtras().put("singername", jsonObject.optString("singername"));
		tag.getExtras().put("livetype", jsonObject.optString("livetype"));
		tag.getExtras().put("livestatus", jsonObject.optString("livestatus"));
		tag.getExtras().put("popularity", jsonObject.optString("popularity"));

		return tag;
	}
	
	/**
	 * The title falls back from description to videoname, adding remark in parentheses when
	 * present, then gets " - singername" for type 1 or " - username" for type 2. Example: empty
	 * description, videoname "Song", remark "Live", type 1, singer "A" gives "Song(Live) - A".
	 * Type 1 sets item type 1 and type 2 sets item type 4. Any other type sets no item type and
	 * adds no suffix.
	 */
	public static FanxingTagInfo parseVideoItem(JSONObject jsonObject, int type) {
		FanxingTagInfo tag = new FanxingTagInfo();
		tag.setIconUrl(jsonObject.optString("img"));
		String title = jsonObject.optString("description");
		
		String remark = jsonObject.optString("remark");
		if (TextUtils.isEmpty(title)) {
			if (TextUtils.isEmpty(remark)) {
				 title = jsonObject.optString("videoname");
			} else {
				 title = jsonObject.optString("videoname") + "(" + remark + ")";
			}
		}
		if (type == 1) {
			tag.setType(1);;
			title = title + " - " + jsonObject.optString("singername");
		} else if (type == 2) {
			tag.setType(4);
			title = title + " - " + jsonObject.optString("username");
		}
		tag.setName(title);
		tag.getExtras().put("mvhash", jsonObject.optString("mvhash"));
		// mvhash has to be stored in extras before this line, because the sortable value is
		// formatted from it together with the comment count.
		tag.setSortable(CommentFormatter.format((String)tag.getExtras().get("mvhash"), jsonObject.optInt("comment")));
		tag.getExtras().put("singername", jsonObject.optString("singername"));
		tag.getExtras().put("videoname", jsonObject.optString("videoname"));
		tag.getExtras().put("userid", jsonObject.optString("userid"));
		tag.getExtras().put("username", jsonObject.optString("username"));
		tag.getExtras().put("playcount", jsonObject.optString("playcount"));
		tag.getExtras().put("videoid", jsonObject.optString("videoid"));
		tag.getExtras().put("remark", remark);
		return tag;
	}

	/**
	 * Builds a type-2 item; its kugouid extra is the value collectUserIds reads back when building
	 * exids.
	 */
	public static FanxingTagInfo parseRoomItem(JSONObject jsonObject) {
		FanxingTagInfo tag = new FanxingTagInfo();
		tag.setType(2);
		tag.setName(jsonObject.optString("title"));
		tag.setIconUrl(jsonObject.optString("img"));
		tag.getExtras().put("roomid", jsonObject.optString("roomid"));
		tag.getExtras().put("kugouid", jsonObject.optString("kugouid"));
		tag.getExtras().put("ismobilelive", jsonObject.optString("ismobilelive"));
		tag.getExtras().put("fxid", jsonObject.optString("fxid"));
		tag.getExtras().put("fans", jsonObject.optString("fans"));
		tag.getExtras().put("activitypic", jsonObject.optString("activitypic"));

		return tag;
	}
}
