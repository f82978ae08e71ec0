/*
 * Runs a paged playlist search for a keyword and turns the reply into a PlaylistSearchResult.
 * fetchRecommendSongs builds a signed GET request and hands it to RequestExecutor2, with one
 * SearchResponseHandler acting as both network listener and response parser. It then reads back
 * the timing, body and metrics that the handler collected during the call. Timing comes from the
 * handler's callbacks: onRequestStart sets the start, and a 200 or 206 code sets the response
 * time. The body is parsed only after the request returns, so each handler serves a single call.
 */
package com.zaltatro.framework.netmusic.search;

import com.zaltatro.common.network.BaseRequestClient;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.netmusic.search.entity.PlaylistSearchResult;
import com.zaltatro.framework.statistics.kpi.FlagTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSongRecommender {
	
	private String keyword;
	private Context context;
	
	public SearchSongRecommender(Context context){
		this.context = context;
	}
	
	/**
	 * Blocks until the request finishes. Exceptions from the request are caught and recorded as
	 * success false with error type net, and the result is flagged empty whenever no list was
	 * parsed.
	 */
	public PlaylistSearchResult fetchRecommendSongs(String keyword, int page, String era_name){
		
		this.keyword = keyword;
		SearchSongRequest request = new SearchSongRequest(keyword, page);
		SearchSongRecommender.SearchResponseHandler responseHandler = new SearchSongRecommender.SearchResponseHandler(page);
		PlaylistSearchResult rlt = new PlaylistSearchResult();
		
		RequestExecutor2 re = RequestExecutor2.create();
		try {
			re.setNetworkListener(responseHandler);
			re.request(request, responseHandler);
			
		} catch (Exception e) {
			rlt.setSuccess( false);
			rlt.setErrorType("net");
			
		} finally{
			// responseTime stays 0 when no 200 or 206 code was seen, for example on an exception
			// or a 404, so the finish time is used instead. A request started at 1000 ms that
			// fails at 1350 ms reports 350.
			if(responseHandler.responseTime == 0){
				responseHandler.responseTime = System.currentTimeMillis();
			}
			rlt.setRequestTime(responseHandler.responseTime - responseHandler.requestStartTime);
		}

		// Parsing runs even after a caught exception. The handler then has no body and sets
		// success false, while the error type set above stays.
		responseHandler.getResponseData(rlt);
		rlt.setNetRecord(responseHandler.netMetrics);
		// The list is null whenever parsing stopped before setList, so failed results are also
		// flagged empty.
		rlt.setEmpty( 
				 (rlt.getList() == null || rlt.getList().size() == 0));
			
		return rlt;
	}
	
	public class SearchSongRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage{


		/**
		 * Uses a fixed page size of 20 with the caller's page number. The login user id and the
		 * display platform taken from the outer context are among the signed parameters.
		 */
		public SearchSongRequest( String keyword, int page){
			Map<String,String>params = RequestParamsBuilder.create().
					with("appid").
					put("clientver", "8000").
					with("clienttime").
					with("mid").
					with("uuid").
					with("dfid").
					put("keyword", keyword).
					put("pagesize", Integer.valueOf(20)).
					put("page", Integer.valueOf(page)).
					put("userid", Long.valueOf(UserVipHelper.getLoginUserId())).
					put("platform", "AndroidFilter").
					put("tag", "em").
					put("filter", "0").
				    put("plat",DisplayUtils.getPlatform(SearchSongRecommender.this.context)).build();
			// the signature is computed over the raw keyword; it is URL-encoded only afterwards
			String signature = RequestParamsBuilder.sign(RequestParamsBuilder.joinParams(params));
			params.put("signature", signature);
			params.remove("keyword");
			params.put("keyword", UrlEncodeUtils.urlEncode(keyword));
			
			// Hashtable rejects null keys and values, so every parameter built above must be
			// non-null or this constructor throws.
			this.params = new Hashtable<String, Object>();
			this.params.putAll(params);
		}
		
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}
		
		// The constructor already adds the signature; nothing in the request path reads this.
		public boolean isSignRequired() {
			return true;
		}
		
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_SEARCHMODULE_URL_SEARCH_SPECIAL;
		}
		@Override
		public String getRequestModuleName() {
			return "SearchSongRecommand";
		}
	}
	
	/**
	 * Its callbacks fill the public timing fields, the body and the metrics, and
	 * fetchRecommendSongs reads them after the request call returns.
	 */
	public class SearchResponseHandler extends ApmListener<PlaylistSearchResult> implements NetworkListener{
		
		public long requestStartTime;
		public long responseTime;
		public NetTaskInfo netMetrics;
		private String responseBody;
		private int page;
		
		public SearchResponseHandler(int page){
			this.page = page;
			
		}
		
		@Override
		public void getResponseData(PlaylistSearchResult result) {

			if(result == null || TextUtils.isEmpty(responseBody)){
				result.setSuccess( false);
				return;
			}
			
			JSONObject root = null;
			try {
				root = new JSONObject(responseBody);
				// Only status 1 counts as success. A missing status or malformed JSON also lands
				// in the catch and marks failure.
				int status = root.getInt("status");
				if(1 != status){
					result.setSuccess( false);
					return;
				}
				
				result.setSuccess( true);
				
			} catch (Exception e) {
				result.setSuccess( false);
				return;
			}
			
			try {
				
				long start = System.currentTimeMillis();
				ArrayList<BillsClassificationItem> billsClassItemList = new ArrayList<BillsClassificationItem>(0);
				JSONObject data = root.getJSONObject("data");
				result.setTotal( data.getInt("total"));
				
				// A missing or null lists value is not an error: the result still gets total and
				// an empty list.
				if(!data.isNull("lists")){
					
					JSONArray jASpecial = data.getJSONArray("lists");
					
					int count = jASpecial.length();
					
					SkinEngine skinEngine = SkinEngine.getInstance();
					// The headline text color is read once from the current skin and reused for
					// every item and its highlight name.
					int txtColor = skinEngine.getColorByType(SkinColorType.HEADLINE_TEXT);
					
					for(int i=0; i<count; i++){
						
						BillsClassificationItem temEntity = new BillsClassificationItem();
						
						JSONObject jOSpecial = null;
						try {
							jOSpecial = jASpecial.getJSONObject(i);
						} catch (Exception e) {
							continue;
						}
						
						// Entries that are not objects, or that lack specialname or specialid, are
						// skipped one by one.
						if(jOSpecial == null
								|| jOSpecial.isNull("specialname") 
								|| jOSpecial.isNull("specialid")){
							continue;
						}
						
						String name = jOSpecial.optString("specialname","");
						temEntity.setSpecialId(jOSpecial.getInt("specialid"));
						temEntity.setGid(jOSpecial.optString("gid", ""));
						// The raw name still carries the highlight tags requested with tag em. The
						// plain name has them stripped, while the highlight name below is built
						// from the tagged form.
						temEntity.setSpecialName(StringUtils.stripHighlightTag(name));
						// These getters throw when their key is missing, so one bad entry aborts
						// the whole parse. With three entries where the second lacks img, the
						// outer catch sets success false and setList never runs, leaving the list
						// null.
						temEntity.setImageUrl(jOSpecial.getString("img"));
						temEntity.setIntro(jOSpecial.getString("intro"));
						temEntity.setPublishTime(jOSpecial.getString("publish_time"));
						temEntity.setSuid(jOSpecial.getLong("suid"));
						temEntity.setSrid(jOSpecial.getInt("srid"));
						// total_play_count is read twice: as a number defaulting to 0, and as its
						// raw text, which is null when the key is absent.
						temEntity.setPlayCount(jOSpecial.optLong("total_play_count", 0L));
						temEntity.setPlayCountText(jOSpecial.optString("total_play_count", null));
						temEntity.setCollectCount(jOSpecial.getInt("collect_count"));
						temEntity.setSongCount(jOSpecial.optInt("song_count", 0));
						temEntity.setTextColor(txtColor);
						temEntity.setVerified(jOSpecial.optInt("verified"));
						temEntity.setNickname(jOSpecial.optString("nickname"));
						if(!TextUtils.isEmpty(name)){
							temEntity.setHighlightName(StringUtils.getHighlightText(name, txtColor));
						}
						billsClassItemList.add(temEntity);
					}
				}
				
				result.setList( billsClassItemList);
				long end = System.currentTimeMillis();
				if(DebugLog.enabled){
					// Logs the parse time in milliseconds only when debug logging is on.
					DebugLog.log("search", "数据解析：" + (end - start));
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.setSuccess( false);
			}
		}

		@Override
		public void setContent(byte[] data) {
			try {
				// Java always supports UTF-8, so the empty catch is not expected to run.
				// getResponseData treats an empty or null body as failure.
				responseBody = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			
			// Dispatches a FlagTask with 1 when the body is set; onResponseBody dispatches one
			// with 2.
			StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 1));
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}
		
		@Override
		public void onRequestStart() {
			requestStartTime = System.currentTimeMillis();
		}

		@Override
		public void onResponseCode(int code) {
			// Other codes leave responseTime at 0, so the caller substitutes its own finish time.
			if(code == 200 || code == 206){
				responseTime = System.currentTimeMillis();
			}
		}
		
		@Override
		public void onResponseHeaders(int statusCode, String message, int retry, Header[] headers) {
		}
		
		@Override
		public void onResponseBody(int type, String message, int retry, byte[] originData) {
			StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 2));
		}
		
		@Override
		public void onConnectSuccess() {
		}

		@Override
		public void onReadStart() {
		}

		@Override
		public void onRequestEnd() {
		}

		@Override
		public void setNetTaskInfo(NetTaskInfo netMetrics) {
			// Stored as given and copied onto the result as its net record. It stays null if this
			// is never called.
			this.netMetrics = netMetrics;
		}
		
	}
	
}
