/*
 * Fetches music-discovery tag data over HTTP and turns the JSON replies into result objects: the
 * recommended tag list, the full or per-parent tag tree, and the songs, specials and albums under
 * one tag. Each public fetch method follows the same path: it fills a Hashtable of query
 * parameters, pairs a small ProtocolRequest subclass (config key, GET, module name) with a
 * callback, runs both through RequestExecutor2, then calls the callback's getResponseData on a
 * fresh result object to parse the stored body. Tag-tree parsing is shared in TagParser. The page
 * field is shared state: getTagSpecials writes it before executing, and TagSpecialCallback reads
 * it while parsing.
 */
package com.zaltatro.android.netmusic.discovery.banner;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.android.netmusic.discovery.TagDetailResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.common.utils.EmptyUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.statistics.report.ErrorEventIds;
import com.zaltatro.framework.statistics.report.LibraryErrorReporter;
import com.zaltatro.android.app.config.AppConfigKeys;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryTagApi {
	/**
	 * Static, so every instance sends the same page size of 30 to the song, special and album
	 * endpoints; sort (2) is likewise shared and sent only by the special and album requests.
	 */
	private static int pageSize = 30;
	private static int sort = 2;
	private Context context;
	/**
	 * Written by getTagSpecials before its request runs and read by TagSpecialCallback, so VIP
	 * specials are parsed only when this value is 1.
	 */
	private int page =0;
	
	public DiscoveryTagApi(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds the request for the recommended tags (showtype 3, apiver 2, plus recommend
	 * arguments), executes it, and parses the reply into one section. If create or execute throws,
	 * the exception is only printed and null is returned; once parsing has started, the returned
	 * entity is non-null even if parsing failed.
	 */
	public TagDetailResult getRecTagDetail(){
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("plat", DisplayUtils.getPlatform(context));
		params.put("showtype", 3);
		params.put("apiver", 2);
		PassRecommendArgsUtil.putRecommendArgs(3, params);
		RecTagDetailRequest request = new RecTagDetailRequest();
		request.setParams(params);
		RecTagDetailCallback callback = new RecTagDetailCallback();
		TagDetailResult entity = null;
		try {
			RequestExecutor2 requestExecutor = RequestExecutor2.create();
			requestExecutor.release();
			requestExecutor.execute(request, callback);
			entity = new TagDetailResult();
			if (DebugLog.isDebug) {
				DebugLog.log("jdoe", "手机示例乐库");
			}
			// Called right after execute, it parses whatever body setContent stored;
			// TagParser.parseRecTagDetail's boolean result is ignored, so callers must check the
			// entity's fields rather than rely on null.
			callback.getResponseData(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;		
	}
	
	public TagDetailResult getAllTagDetail(){
		// pid 0 selects the whole tree and, through TagDetailCallback, turns on the child filter
		// in parseAllTagDetail.
		return getTagDetailByPid(0);
	}
	
	/**
	 * Same flow as getRecTagDetail but against the tag-list endpoint with a parent id; returns
	 * null only when the request step throws.
	 */
	public TagDetailResult getTagDetailByPid(int pid){
		Hashtable<String, Object> params = new Hashtable<String, Object>(1);
		params.put("plat", DisplayUtils.getPlatform(context));
		params.put("apiver", 2);
		params.put("pid", pid);
		AllTagDetailRequest request = new AllTagDetailRequest();
		request.setParams(params);
		// Any non-zero pid makes the parser keep every child tag; pid 0 keeps only children whose
		// has_child matches their parent's.
		TagDetailCallback callback = new TagDetailCallback(pid!=0);
		TagDetailResult entity = null;
		try {
			RequestExecutor2 requestExecutor = RequestExecutor2.create();
			requestExecutor.release();
			requestExecutor.execute(request, callback);
			entity = new TagDetailResult();
			if (DebugLog.isDebug) {
				DebugLog.log("jdoe", "手机示例乐库");
			}
			callback.getResponseData(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Output of getTagSongs; success stays false until a status of "1" is seen, and songs stays
	 * null when the reply has no usable info array.
	 */
	public static class TagSongResult{
		public boolean success = false;
		public ArrayList<KGSong> songs;
		public int total;
		public int errCode;
		public String errorMsg;
	}
	
	/**
	 * Parses the tag-song reply held in responseString into KGSong objects tagged with the source
	 * tag passed in.
	 */
	private static class TagSongCallback extends AbsResponseCallback<TagSongResult>{
		
		private String sourceTag = null;
		
        public TagSongCallback(String tag){
            sourceTag = tag;
        }
		
		@Override
		public void getResponseData(TagSongResult result) {
			if(result == null)
				return;
			// An empty response leaves the result untouched, so success stays false.
			if(TextUtils.isEmpty(responseString))
				return;
			try {
				JSONObject json = new JSONObject(responseString);
				String status = json.optString("status");
				if(TextUtils.isEmpty(status))
					return;
				else{
					// Status is compared as a string; any value other than "1" copies the server's
					// errcode and error text and stops before touching data.
					if(!"1".equalsIgnoreCase(status)){
						result.errCode = json.optInt("errcode");
						result.errorMsg = json.optString("error");
						return;
					}
					else{
						// success is set before data is read, so a reply with status "1" but no
						// data or no info still counts as success with zero songs.
						result.success = true;
					}
				}
				
				JSONObject data = json.optJSONObject("data");
				if(data == null)
					return;
				result.total = data.optInt("total");
				JSONArray infoArray = data.optJSONArray("info");
				if(infoArray == null || infoArray.length() <= 0)
					return;
				// Capacity matches the array, but entries that are not objects or lack "hash" are
				// skipped, so the list can be shorter than the array and than total.
				result.songs = new ArrayList<KGSong>(infoArray.length());
				JSONObject songObject = null;
				for(int i=0;i<infoArray.length();i++){
					songObject = infoArray.optJSONObject(i);
					if(songObject != null && songObject.has("hash")){
						KGSong song = new KGSong(sourceTag);
						song.setSourceType("13");
						String filename = songObject.optString("filename", "");
						SongNameInfo nameInfo = SongTitleParser.parseBracketTitle(filename);
						song.setSingerName(nameInfo.getSingerName());
						song.setTrackName(nameInfo.getSongName());
						song.setFileSize(songObject.optLong("filesize"));

						song.setHashValue(songObject.optString("hash"));
						song.setSourceCode(300);
						song.setBitrate(songObject.optInt("bitrate"));
						song.setExtName(songObject.optString("extname"));
						// The server value is multiplied by 1000; for example 215 becomes 215000,
						// which suggests seconds converted to milliseconds.
						song.setDuration(songObject.optLong("duration") * 1000);
                        song.setM4aFileSize(songObject.optInt("m4afilesize", 0));
                        song.setSongType(1);
                        song.setHighQualityHash(songObject.optString("320hash"));
                		song.setHighQualityFileSize(songObject.optInt("320filesize"));
						song.setMvHash(songObject.optString("mvhash"));
						song.setSqHash(songObject.optString("sqhash"));
						song.setSqFileSize((long) songObject.optInt("sqfilesize"));
						song.setAlbumAudioId(songObject.optLong("album_audio_id", 0L));
						song.setAlbumId(songObject.optString("album_id"));
		                song.setHasAccompany(songObject.optInt("has_accompany", 0));
		                song.setFailProcess(songObject.optInt("fail_process", 0));
		                song.setRpType(songObject.optString("rp_type"));
		                song.setPayType(songObject.optInt("pay_type", 0));
		                song.setOldCpy(songObject.optInt("old_cpy", -1));
                        song.setExtraFlag(DisplayUtils.getExtraFlag());

		                // getInt throws if any one of the three privilege keys is missing or not
		                // numeric, in which case no privileges are set on the song and only a
		                // debug line is logged.
		                try {
		                	song.setPrivileges(songObject.getInt("privilege"), songObject.getInt("320privilege"),songObject.getInt("sqprivilege"));
		                	DebugLog.e("rroe", "privilege:"+songObject.getInt("privilege")+"320privilege:"+songObject.getInt("320privilege")+"sqprivilege:"+songObject.getInt("sqprivilege"));
		                } catch (Exception e) {
		                	if(DebugLog.isDebug) DebugLog.e("rroe", "privilege:"+DiscoveryTagApi.class.getName());
						}
		                try {
			                if(songObject.getInt("inlist") == 0){//inlist==0表示不在版权列表中
			                	song.setCopyrightListState(-1);
			                }else{
			                	song.setCopyrightListState(1);
			                }
		                } catch (Exception e) {
		                	e.printStackTrace();
		                }

		                if (DebugLog.isDebug) {
		                	DebugLog.d("abc log 是否在版权列表中："+song.getCopyrightListState());
		                }
						result.songs.add(song);
					}
				}
				
				// Runs once after the loop over the whole list, including an empty list when no
				// entry had a hash.
				ScanUtil.addSongsToList(result.songs, false);
			} catch (Exception e) {
				// Any parse failure marks the whole result unsuccessful, even if some songs were
				// already added.
				result.success = false;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches one page of songs for a tag and reports failures through LibraryErrorReporter. A
	 * transport failure is reported under altErrorEid and rethrown as a plain Exception with no
	 * message or cause; a reply that parses unsuccessfully is reported under mainErrorEid with the
	 * raw body but still returned.
	 */
	public TagSongResult getTagSongs(Context context, int tagId, int page, String sourceTag)throws Exception{
		TagSongResult responseEntity = new TagSongResult();
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("pagesize", pageSize);
		params.put("page", page);
		params.put("tagid", tagId);
		params.put("plat", DisplayUtils.getPlatform(context));
		params.put("version", DisplayUtils.getVersionCode(context));
		params.put("area_code", UserVipHelper.getAreaCode());
		LibraryErrorReporter reporter = new LibraryErrorReporter(context);
		TagSongRequest request = new TagSongRequest();
		request.setParams(params);
		TagSongCallback callback = new TagSongCallback(sourceTag);
        RequestExecutor2 requestExecutor = RequestExecutor2.create();
        // The reporter's listener is attached before execute, so its getResponse(null) later
        // yields the request URL for the report.
        requestExecutor.setListener(reporter.getListener());
		try {
			requestExecutor.execute(request, callback);
			if (DebugLog.isDebug) {
				DebugLog.log("jdoe", "手机示例乐库");
			}
		} catch (Exception e) {
			reporter.setEventId(ErrorEventIds.altErrorEid);
			JSONObject rJson = new JSONObject();
			try {
				// The error code from ErrorReporter and the exception text go into a small JSON
				// payload; a JSONException here only drops those fields.
				rJson.put("ExpCode", ErrorReporter.getErrorCode(e));
				rJson.put("ExpContent", e.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			reporter.setContent(rJson.toString());
			String url = reporter.getListener().getResponse(null);
			reporter.setUrl(url);
            reporter.report();
			throw new Exception();
		}
		// Reached only when execute did not throw; parsing happens outside the try, so its own
		// failures surface through success instead of an exception.
		callback.getResponseData(responseEntity);
		if(!responseEntity.success){
			reporter.setEventId(ErrorEventIds.mainErrorEid);
			reporter.setContent(callback.getResponseString());
			String url = reporter.getListener().getResponse(null);
			reporter.setUrl(url);
            reporter.report();
		}
		return responseEntity;
	}
	

	/**
	 * Fetches one page of specials for a tag; types is sent as the id parameter and ugc is fixed
	 * at 1. Returns null if execution throws before the entity is created.
	 */
	public DiscoverySpecialItemEntity getTagSpecials(int tagId, int page, int types){
		// Must be set before execute and parsing, because TagSpecialCallback reads this field to
		// decide whether to include VIP specials.
		this.page = page;
		Hashtable<String, Object> params = new Hashtable<String, Object>(6);
		params.put("tagid", tagId);
		params.put("page", page);
		params.put("pagesize", pageSize);
		params.put("sort", sort);
		params.put("plat", DisplayUtils.getPlatform(context));
		params.put("id", types);
		params.put("ugc", 1);
		DiscoverySpecialItemEntity entity = null;
		TagSpecialRequest request = new TagSpecialRequest();
		request.setParams(params);
		TagSpecialCallback callback = new TagSpecialCallback();
		try {
			RequestExecutor2.create().execute(request, callback);
			if (DebugLog.isDebug) {
				DebugLog.log("jdoe", "手机示例乐库");
			}
			entity = new DiscoverySpecialItemEntity();
			callback.getResponseData(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Output of getTagAlbums; success is set only after status 1 is read, and albums is non-null
	 * whenever the data object was reached.
	 */
	public static class TagAlbumResult{
		public boolean success = false;
		public int status;
		public int errCode;
		public String errorMsg;
		public int timeStamp;
		public int total;
		public List<SingerAlbum> albums;
	}
	
	/**
	 * Fetches one page of albums for a tag with version and area code; returns null if execution
	 * throws before the entity is created.
	 */
	public TagAlbumResult getTagAlbums(int tagId, int page){
		Hashtable<String, Object> params = new Hashtable<String, Object>(4);
		params.put("tagid", tagId);
		params.put("page", page);
		params.put("pagesize", pageSize);
		params.put("sort", sort);
		params.put("plat", DisplayUtils.getPlatform(context));
		params.put("version", DisplayUtils.getVersionCode(context));
		params.put("area_code", UserVipHelper.getAreaCode());
		TagAlbumResult entity = null;
		TagAlbumRequest request = new TagAlbumRequest();
		request.setParams(params);
		TagAlbumCallback callback = new TagAlbumCallback();
		try {
			RequestExecutor2.create().execute(request, callback);
			if (DebugLog.isDebug) {
				DebugLog.log("jdoe", "手机示例乐库");
			}
			entity = new TagAlbumResult();
			callback.getResponseData(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * Static helpers that fill a TagDetailResult from tag-list JSON and return true only when an
	 * info array with at least one element was processed.
	 */
	private static class TagParser{
		/**
		 * Flattens the recommended tag list into a single section with a fixed name. A status
		 * other than 1 returns false before any field is written, so entity.status keeps its
		 * default.
		 */
		public static boolean parseRecTagDetail(String json, TagDetailResult entity){
			try {
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.optInt("status");
				if (status != 1) {
					return false;
				}
				entity.status = status;
				entity.errCode = jsonObject.optInt("errcode");
				entity.errorMsg = jsonObject.optString("error", "");
				JSONObject dataObj = jsonObject.optJSONObject("data");
				if (dataObj != null) {
					entity.timeStamp = dataObj.optInt("timestamp");
					JSONArray tagListInfo = dataObj.optJSONArray("info");
					TagDetailResult.TagSection section = null;
					TagDetailResult.TagItem tagItem = null;
					JSONObject listObj = null;
					if (tagListInfo != null && tagListInfo.length() > 0) {
						entity.sections = new ArrayList<TagDetailResult.TagSection>();
						section = new TagDetailResult.TagSection();
						section.items = new ArrayList<TagDetailResult.TagItem>();
						// Only entries that are objects with an "id" key become items; the rest
						// are skipped silently.
						for (int i = 0; tagListInfo != null && i < tagListInfo.length(); i++) {  //一层节点
							 listObj = tagListInfo.optJSONObject(i);
							if (listObj != null && listObj.has("id")) {
								if (listObj != null) {
									tagItem = new TagDetailResult.TagItem();
									tagItem.id = listObj.optInt("id", 0);
									tagItem.name = listObj.optString("name", "");
									tagItem.bannerUrl = listObj.optString("bannerurl", "");
									tagItem.imgUrl = listObj.optString("imgurl", "");
									tagItem.songTagId = listObj.optInt("song_tag_id", 0);
									tagItem.specialTagId = listObj.optInt("special_tag_id", 0);
									tagItem.albumTagId = listObj.optInt("album_tag_id", 0);
									tagItem.isNew = listObj.optInt("is_new", 0);
									tagItem.isHot = listObj.optInt("is_hot", 0);
									tagItem.hasChild = listObj.optInt("has_child", 0);
									tagItem.zoneFlag = listObj.optInt("zone_flag", 0);
									section.items.add(tagItem);
								}
							}
						}
						section.name="推荐";
						entity.sections.add(section);
						// True even if every entry was skipped, leaving one section with an empty
						// item list.
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Builds two levels: each top-level entry with an "id" becomes a section and its
		 * "children" become items, unlike the recommended parse, which makes one flat section.
		 */
		public static boolean parseAllTagDetail(String json, TagDetailResult entity, boolean hasTagId){
			try {
				JSONObject jsonObject = new JSONObject(json);
				int status = jsonObject.optInt("status");
				if (status != 1) {
					return false;
				}
				entity.status = status;
				entity.errCode = jsonObject.optInt("errcode");
				entity.errorMsg = jsonObject.optString("error", "");
				JSONObject dataObj = jsonObject.optJSONObject("data");
				if (dataObj != null) {
					entity.timeStamp = dataObj.optInt("timestamp");
					JSONArray tagListInfo = dataObj.optJSONArray("info");
					TagDetailResult.TagSection section = null;
					TagDetailResult.TagItem tagItem = null;
					JSONObject listObj = null;
					JSONObject itemObj = null;
					if (tagListInfo != null && tagListInfo.length() > 0) {
						entity.sections = new ArrayList<TagDetailResult.TagSection>();
						for (int i = 0; tagListInfo != null && i < tagListInfo.length(); i++) {  //一层节点
							listObj = tagListInfo.optJSONObject(i);
							if (listObj != null && listObj.has("id")) {
								if (listObj != null) {
									section = new TagDetailResult.TagSection();
									section.id = listObj.optInt("id", 0);
									section.name = listObj.optString("name", "");
									section.hasChild = listObj.optInt("has_child", 0);
									section.icon = listObj.optString("icon");
									section.zoneFlag = listObj.optInt("zone_flag", 0);
									JSONArray subTagArray = listObj.optJSONArray("children");
									section.items = new ArrayList<TagDetailResult.TagItem>();
									// A missing children array leaves the section's item list
									// empty, so the check below drops that section.
									for (int j = 0; subTagArray != null && j < subTagArray.length(); j++) { //二层节点
										itemObj = subTagArray.optJSONObject(j);
										if (itemObj != null && itemObj.has("id")) {
											tagItem = new TagDetailResult.TagItem();
											tagItem.id = itemObj.optInt("id", 0);
											tagItem.name = itemObj.optString("name", "");
											tagItem.bannerUrl = itemObj.optString("bannerurl", "");
											tagItem.songTagId = itemObj.optInt("song_tag_id", 0);
											tagItem.specialTagId = itemObj.optInt("special_tag_id", 0);
											tagItem.albumTagId = itemObj.optInt("album_tag_id", 0);
											tagItem.isNew = itemObj.optInt("is_new", 0);
											tagItem.isHot = itemObj.optInt("is_hot", 0);
											tagItem.hasChild = itemObj.optInt("has_child", 0);
											tagItem.imgUrl = itemObj.optString("imgurl", "");
											tagItem.jumpUrl = itemObj.optString("jump_url", "");
											tagItem.zoneFlag = itemObj.optInt("zone_flag", 0);
											// Example with hasTagId false: a parent with has_child
											// 1 keeps children with has_child 1 and drops those
											// with 0; a parent with 0 keeps only children with 0.
											if (hasTagId) {
												//按 pid 请求时保留全部子标签
												section.items.add(tagItem);
											} else if(section.hasChild == tagItem.hasChild){
												//否则只保留 has_child 与父节点一致的子标签
												section.items.add(tagItem);
											}
										}
									}
									// Sections left with no items are not added, so the returned
									// list can be empty while the method still returns true.
									if (EmptyUtils.isNotEmpty(section.items)) {
										entity.sections.add(section);
									}
								}
							}
						}
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	/**
	 * Each request class below only names its endpoint's config key, the GET method with no post
	 * body, and a module name; the parameters come from setParams in the calling method.
	 */
	private static class RecTagDetailRequest extends ProtocolRequest{
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_CATEGORYMODULE_URL_TAGRECOMMEND;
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
			return "DiscoveryRecTagDetail";
		}
	}
	
	/**
	 * Holds the raw reply for the recommended tags and hands it to parseRecTagDetail; headers and
	 * error bodies are ignored.
	 */
	private static class RecTagDetailCallback implements ResponseCallback<TagDetailResult>{
		
		private String body;

		@Override
		public void onResponseHeaders(int code, String message, int statusCode, Header[] headers) {
			
		}

		@Override
		public void setContent(byte[] responseBytes) {
			try {
				// Bytes are decoded as UTF-8; the exception branch cannot run on platforms that
				// support UTF-8, which Java requires.
				body = new String(responseBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void getResponseData(TagDetailResult entity) {
			TagParser.parseRecTagDetail(body, entity);
		}

		@Override
		public void onResponseBody(int code, String errorMessage, int statusCode, byte[] errorBytes) {
			
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			// The JSON checker is applied by the executor to the reply before this callback's data
			// is used.
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}	
	}
	
	/**
	 * Request for the full or per-parent tag list used by getTagDetailByPid.
	 */
	private static class AllTagDetailRequest extends ProtocolRequest{
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_CATEGORYMODULE_URL_TAGLIST;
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
			return "DiscoveryAllTagDetail";
		}
	}
	
	/**
	 * Same as RecTagDetailCallback but routes the body to parseAllTagDetail with the child-filter
	 * flag chosen from the pid.
	 */
	private static class TagDetailCallback implements ResponseCallback<TagDetailResult>{	
		private String body;
		private boolean hasTagId;
		public TagDetailCallback(boolean hasTagId) {
			this.hasTagId = hasTagId;
		}

		@Override
		public void onResponseHeaders(int code, String message, int statusCode, Header[] headers) {
			
		}

		@Override
		public void setContent(byte[] responseBytes) {
			try {
				body = new String(responseBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void getResponseData(TagDetailResult entity) {
			TagParser.parseAllTagDetail(body, entity, hasTagId);
		}

		@Override
		public void onResponseBody(int code, String errorMessage, int statusCode, byte[] errorBytes) {
			
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}	
	}
	
	/**
	 * Request for the paged song list of one tag, parsed by TagSongCallback.
	 */
	private static class TagSongRequest extends ProtocolRequest{
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_CATEGORYMODULE_URL_TAGSONG;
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
			return "DiscoveryTagSong";
		}
	}
	
	/**
	 * Request for the paged special list of one tag, parsed by TagSpecialCallback.
	 */
	private static class TagSpecialRequest extends ProtocolRequest{
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_CATEGORYMODULE_URL_TAGSPECIAL;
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
			return "DiscoveryTagSpecial";
		}
	}
	
	/**
	 * Non-static so it can read the enclosing instance's page field. Parses specials into
	 * entity.specialItems, placing VIP specials from the first page ahead of regular ones.
	 */
	public class TagSpecialCallback implements ResponseCallback<DiscoverySpecialItemEntity>{
		
		private String body;

		@Override
		public void onResponseHeaders(int code, String message, int statusCode, Header[] headers) {
			
		}

		@Override
		public void setContent(byte[] responseBytes) {
			try {
				body = new String(responseBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void getResponseData(DiscoverySpecialItemEntity entity) {
			try {
				JSONObject jsonObject = new JSONObject(body);
				int status = jsonObject.optInt("status");
				// A status other than 1 returns before specialItems is created, so callers see it
				// as null.
				if (status != 1) {
					return;
				}
				entity.status = status;
				entity.errCode = jsonObject.optInt("errcode");
				entity.errorMsg = jsonObject.optString("error", "");
				JSONObject modulesObj = jsonObject.optJSONObject("data");
				// A missing data object throws here; the catch only prints, leaving status and
				// error fields set but specialItems null.
				entity.timeStamp = modulesObj.optInt("timestamp");
				entity.total = modulesObj.optInt("total");
				entity.specialItems = new ArrayList<DiscoverySpecialItemEntity.SpecialItem>();
				JSONObject listObj = null;
				DiscoverySpecialItemEntity.SpecialItem specialItem = null;
				
				JSONArray vipSpecialInfo=null;
				// Example on page 1 with 3 VIP and 30 regular entries: 33 items, the first 3 VIP,
				// and vipTotal 3. On later pages vipTotal is not written.
				if(page==1){
					entity.vipTotal=0;
				    vipSpecialInfo = modulesObj.optJSONArray("vipspecials");
					if (vipSpecialInfo != null && vipSpecialInfo.length() > 0) {
						// Counts the raw array length, so entries skipped below for lacking both
						// ids are still included in vipTotal.
						entity.vipTotal=vipSpecialInfo.length();
						for (int i = 0; vipSpecialInfo != null && i < vipSpecialInfo.length(); i++) {
							listObj = vipSpecialInfo.optJSONObject(i);
							if (listObj != null && (listObj.has("specialid") || listObj.has("global_specialid"))) {
								if (listObj != null) {
									specialItem = new DiscoverySpecialItemEntity.SpecialItem();
									specialItem.specialId = listObj.optInt("specialid", 0);
									specialItem.globalCollectionId = listObj.optString("global_specialid", "");
									specialItem.specialName = listObj.optString("specialname", "");
									specialItem.singerName = listObj.optString("singername", "");
									specialItem.intro = listObj.optString("intro", "");
									specialItem.publishTime = listObj.optString("publishtime", "");
									specialItem.imageUrl = listObj.optString("imgurl", "");
									specialItem.userId = listObj.optLong("suid", 0L);
									specialItem.slId = listObj.optInt("slid", 0);
									specialItem.playCount = listObj.optInt("playcount", 0);
									specialItem.userName = listObj.optString("username", "");
									specialItem.isVerified = listObj.optInt("verified",0);
									specialItem.collectCount = listObj.optInt("collectcount",0);
									entity.specialItems.add(specialItem);
								}
							}
						}
					}
				}
				
				// Regular specials are appended after any VIP ones, using the same field mapping.
				JSONArray specialInfo = modulesObj.optJSONArray("info");
				if (specialInfo != null && specialInfo.length() > 0) {
					for (int i = 0; specialInfo != null && i < specialInfo.length(); i++) {
						 listObj = specialInfo.optJSONObject(i);
						if (listObj != null && (listObj.has("specialid") || listObj.has("global_specialid"))) {
							if (listObj != null) {
								specialItem = new DiscoverySpecialItemEntity.SpecialItem();
								specialItem.specialId = listObj.optInt("specialid", 0);
								specialItem.globalCollectionId = listObj.optString("global_specialid", "");
								specialItem.specialName = listObj.optString("specialname", "");
								specialItem.singerName = listObj.optString("singername", "");
								specialItem.intro = listObj.optString("intro", "");
								specialItem.publishTime = listObj.optString("publishtime", "");
								specialItem.imageUrl = listObj.optString("imgurl", "");
								specialItem.userId = listObj.optLong("suid", 0L);
								specialItem.slId = listObj.optInt("slid", 0);
								specialItem.playCount = listObj.optInt("playcount", 0);
								specialItem.userName = listObj.optString("username", "");
								specialItem.isVerified = listObj.optInt("verified",0);
								specialItem.collectCount = listObj.optInt("collectcount",0);
								entity.specialItems.add(specialItem);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onResponseBody(int code, String errorMessage, int statusCode, byte[] errorBytes) {
			
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}	
	}
	
	/**
	 * Request for the paged album list of one tag, parsed by TagAlbumCallback.
	 */
	private static class TagAlbumRequest extends ProtocolRequest{
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_CATEGORYMODULE_URL_ALBUMLIST;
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
			return "DiscoveryTagAlbum";
		}
	}
	
	/**
	 * Parses the album reply from responseString into SingerAlbum objects.
	 */
	public class TagAlbumCallback extends AbsResponseCallback<TagAlbumResult>{
		@Override
		public void getResponseData(TagAlbumResult entity) {
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				// getInt throws if status is missing or not a number, which the catch turns into
				// success false.
				int status = jsonObject.getInt("status");
				if (status != 1) {
					return;
				}
				// success is set before the data object is read; if data is missing the resulting
				// exception resets it to false.
				entity.success = true;
				entity.status = status;
				entity.errCode = jsonObject.optInt("errcode", 0);
				entity.errorMsg = jsonObject.optString("error", "");
				JSONObject modulesObj = jsonObject.optJSONObject("data");
				entity.timeStamp = modulesObj.optInt("timestamp", 0);
				entity.total = modulesObj.optInt("total", 0);
				JSONArray albumInfo = modulesObj.optJSONArray("info");
				entity.albums = new ArrayList<SingerAlbum>();
				JSONObject albumObj = null;
				SingerAlbum singerAlbum=null;
				if (albumInfo != null && albumInfo.length() > 0) {
					for (int i = 0; albumInfo != null && i < albumInfo.length(); i++) {
						albumObj = albumInfo.optJSONObject(i);
						// Entries without "albumid" are skipped, so albums can hold fewer entries
						// than total.
						if (albumObj != null && albumObj.has("albumid")) {
							singerAlbum = new SingerAlbum();
							singerAlbum.setAlbumId(albumObj.optLong("albumid", 0L));
							singerAlbum.setAlbumName(albumObj.optString("albumname", ""));
							singerAlbum.setSingerName(albumObj.optString("singername", ""));
							singerAlbum.setIntro(albumObj.optString("intro", ""));
							singerAlbum.setSingerId(albumObj.optInt("singerid", 0));
							singerAlbum.setPublishTime(albumObj.optString("publishtime", ""));
							singerAlbum.setImgUrl(albumObj.optString("imgurl", ""));
							singerAlbum.setPrivilege(albumObj.optInt("privilege")); 
							entity.albums.add(singerAlbum);
						}
					}
				}
			} catch (Exception e) {
				entity.success = false;
				e.printStackTrace();
			}
		}
	}
}
