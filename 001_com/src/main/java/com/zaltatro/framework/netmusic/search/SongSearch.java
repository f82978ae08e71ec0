/*
 * Runs a keyword song search against a server address taken from app config and turns the JSON
 * reply into a SearchResult holding PlayerState entries. search first stores the keyword and tab
 * filter on the instance, then builds a SearchRequest with the query parameters and runs it
 * through RequestExecutor2, with a SearchResponseTask acting as both network listener and response
 * callback. While the request runs, the task records timing, HTTP status and monitor info.
 * Afterwards getResponseData parses the body: the status check, total, correction and block info,
 * tab aggregation, one state per song with its grouped variants, and finally highlight coloring.
 * search then fills in timing, hosts and the empty flag, and reports failures through
 * SearchErrorReporter.
 */
package com.zaltatro.framework.netmusic.search;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.search.BaseSearchResult;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolOptions;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.request.RequestInfo;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.netmusic.search.entity.SearchResult;
import com.zaltatro.framework.netmusic.channel.TabInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.statistics.easytrace.task.ResourceTask;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.framework.statistics.report.SearchErrorReporter;
import com.zaltatro.framework.statistics.report.SearchEvent;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Hashtable;

import com.zaltatro.common.network.ResponseTypeChecker;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单首歌曲信息检索
 * 
 */
public class SongSearch {

	/**
	 * Used for resource strings, the platform and version parameters, and the error reporter.
	 */
	private Context context;

	private String keyword;

	/**
	 * When true, the first page gets no leading placeholder entry and parsed states are not handed
	 * to ScanUtil.
	 */
	private boolean skipScan;

	/**
	 * Parsed states go to ScanUtil only when both this flag and skipScan are false.
	 */
	private boolean skipCache;

	/**
	 * Correction info is parsed only when this is empty or equal to allTabName.
	 */
	private String tabFilter;

	/**
	 * Read from resources by both constructors, so it is set before any request. It is sent as
	 * tagtype for position 0 and used as the fallback tab name in parsing.
	 */
	private String allTabName;

	/**
	 * Preferred order of aggregation tabs; getResponseData moves matching entries to the front in
	 * this order.
	 */
	public static final String[] tabNames = { "全部", "DJ", "现场", "广场舞", "伴奏", "铃声" };

	/**
	 * Adapts the SearchLoader interface to a plain song search with no aggregation, no tab and
	 * position 0.
	 */
	public static final class SearchExecutorImpl implements SearchLoader {

		@Override
		public SearchResult load(Context context, String keyword, int page, String songSource, boolean isNeedCorrect, boolean isLyricSearch) {
			// A fresh SongSearch is built for each load because keyword and tabFilter are stored
			// on the instance and read back in getResponseData.
			return new SongSearch(context).search(keyword, page, songSource, isNeedCorrect, isLyricSearch);
		}
	}

	public SongSearch(Context context) {
		this.context = context;
		allTabName = context.getResources().getString(R.string.search_tab_all_char);
	}
	
	/**
	 * Same as the one-argument constructor, but lets the caller suppress the placeholder entry and
	 * the ScanUtil handoff.
	 */
	public SongSearch(Context context, boolean skipScan) {
		this.context = context;
		this.skipScan = skipScan;
		allTabName = context.getResources().getString(R.string.search_tab_all_char);
	}

	public SearchResult search(String keyword, int page, String songSource, boolean isNeedCorrect, boolean isLyricSearch) {
		return search(keyword, page, songSource, isNeedCorrect, isLyricSearch, false, null, 0);
	}

	/**
	 * The response is read right after executor.request returns, so the result depends on the
	 * request having finished by then. Parsing happens after the try block, so it also runs when
	 * the request threw.
	 */
	public SearchResult search(String keyword, int page, String songSource, boolean isNeedCorrect, boolean isLyricSearch,boolean needAggregation,String tabName,int curPosition) {
		// These must be set before the request runs, because getResponseData reads both fields.
		this.keyword = keyword;
		this.tabFilter = tabName;
		// page is passed to the task as its searchType, so the checks for searchType == 1 in
		// parsing mean the first page.
		SearchRequest request = new SearchRequest(keyword, page, isNeedCorrect, isLyricSearch,needAggregation,tabName,curPosition);
		SearchResponseTask responseWrapper = new SearchResponseTask(page, songSource,needAggregation);

		SearchResult searchResult = new SearchResult();
		// The reporter's listener is attached to the executor below, which lets joinHosts and
		// getResponse supply the hosts and URL used in reports.
		final SearchErrorReporter reporter = new SearchErrorReporter(context);
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			// The same task object serves as the network listener for timing and as the callback
			// that receives the body.
			executor.setNetworkListener(responseWrapper);
			executor.setListener(reporter.getListener());
			executor.request(request, (ResponseCallback) responseWrapper);
		} catch (Exception e) {
			// On a request exception, a REQUEST_FAILED event is sent with the error code and
			// exception text as JSON, and the result is marked as a "net" error with that code.
			try {
				reporter.setEventId(SearchEvent.REQUEST_FAILED);

				JSONObject json = new JSONObject();
				json.put("ExpCode", ErrorReporter.getErrorCode(e));
				json.put("ExpContent", e.toString());
				reporter.setContent(json.toString());
				reporter.setUrl(reporter.getListener().getResponse(null));
				reporter.report();

				searchResult.setSuccess(false);
				searchResult.setErrorType("net");
				searchResult.setErrorCode(ErrorReporter.getErrorCode(e));

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally {
			// responseTime stays 0 when no 200 or 206 status was seen. Setting it to now keeps the
			// request time non-negative: a start of 1000 with the finally block reached at 1450
			// gives 450.
			if (responseWrapper.responseTime == 0) {
				responseWrapper.responseTime = System.currentTimeMillis();
			}
			searchResult.setHosts(reporter.joinHosts());
			searchResult.setRequestTime(responseWrapper.responseTime - responseWrapper.requestStartTime);
			if (DebugLog.isDebug)
				DebugLog.d("searchlog", "手机乐音歌曲搜索");
			searchResult.setRequestDetail(executor.getRequestDetail());
		}
		// With an empty body this only sets success to false, so the net error fields set in the
		// catch above are kept.
		responseWrapper.getResponseData(searchResult);
		searchResult.setNetTaskInfo(responseWrapper.netMonitor);

		// Emptiness depends only on the state list, so the first-page placeholder counts. A first
		// page whose info items are all skipped still holds one state and is not empty.
		if (searchResult.getSongStates() == null || searchResult.getSongStates().size() == 0) {
			searchResult.setEmpty(true);
		} else {
			searchResult.setEmpty(false);
		}

		// Also runs after a request exception, because that path leaves success false. The report
		// carries the raw body, the recorded HTTP status and the final URL.
		if (!searchResult.isSuccess()) {
			reporter.setEventId(SearchEvent.RESULT_FAILED);
			reporter.setContent(responseWrapper.getResponseText());
			reporter.setStatus(responseWrapper.getStatusCode());
			String url = reporter.getListener().getResponse(null);
			reporter.setUrl(url);
			reporter.report();
		}

		return searchResult;
	}

	/**
	 * Declared as an inner class so it can read context and allTabName. It is sent as a GET to the
	 * address behind the config key and carries no POST body.
	 */
	public class SearchRequest extends ProtocolRequest implements RequestInfo, ProtocolOptions {

		public SearchRequest(String keyword, int page, boolean isNeedCorrect, boolean isLyricSearch,boolean needAggregation,String tabName,int curPosition) {
			params = new Hashtable<String, Object>();
			// The keyword is URL-encoded as UTF-8 before it is stored; pagesize is fixed at 20.
			params.put("keyword", UrlEncodeUtils.urlEncodeWithCharset(keyword, "UTF-8"));
			params.put("pagesize", 20);
			params.put("page", page);
			params.put("sver", 5);
			params.put("api_ver", 1);
			params.put("plat", DisplayUtils.getPlatform(context));
			params.put("version", DisplayUtils.getVersionCode(context));
			params.put("highlight", "em");
			params.put("area_code", UserVipHelper.getAreaCode());

			// Position 0 asks for tag aggregation under the all tab name; other positions send
			// tag_aggr 0 with the caller's tab. For example, curPosition 2 with tabName "DJ" gives
			// tag_aggr 0 and tagtype "DJ".
			if(needAggregation){
				params.put("tag_aggr", curPosition == 0 ? 1 : 0);
				params.put("tagtype", curPosition == 0 ? allTabName : tabName);
			}

			// tag is 0 for a lyric search and 1 otherwise.
			if (isLyricSearch) {
				params.put("tag", 0);
			} else {
				params.put("tag", 1);
			}

			if (DebugLog.isDebug)
				DebugLog.e("searchlog_search", "searchSong isNeedCorrect: " + isNeedCorrect);
			// The correct and showtype values come in pairs: 0 and 10 without correction, 1 and 14
			// with it.
			if (!isNeedCorrect) {
				params.put("showtype", 10);
				params.put("correct", 0);
			} else {
				params.put("showtype", 14);
				params.put("correct", 1);
			}
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.listenSearchmoduleUrlSong;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "SearchSong";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public boolean useParams() {
			return true;
		}
	}

	/**
	 * Collects timing, status and monitor info while the request runs, then parses the body when
	 * search calls getResponseData. Declared as an inner class because parsing reads keyword,
	 * tabFilter, allTabName and skipScan from the enclosing search.
	 */
	public class SearchResponseTask extends ApmListener<SearchResult> implements BaseRequestClient.ResponseHandler, BaseRequestClient.MonitorAware, NetworkListener {
		/**
		 * Stamped at a 200 or 206 status; 0 means none was seen, and search fills it in.
		 */
		public long responseTime;
		public long requestStartTime;
		/**
		 * Holds the page number, not a type code.
		 */
		private int searchType;
		/**
		 * Passed to every KGSong built while parsing, including group entries and the placeholder.
		 */
		private String songSource;

		private boolean aggregation;

		public SearchResponseTask(int searchType, String songSource,boolean aggregation) {
			this.searchType = searchType;
			this.songSource = songSource;
			this.aggregation = aggregation;
		}

		@Override
		public void onRequestStart() {
			// Start of the timing window that search subtracts from responseTime.
			requestStartTime = System.currentTimeMillis();
		}

		@Override
		public void onConnectSuccess() {
		}

		@Override
		public void onRequestEnd() {
		}

		@Override
		public void onReadStart() {
		}

		@Override
		public boolean checkResponse(String url) {
			return true;
		}

		@Override
		public void onResponseCode(int statusCode) {
			// Only 200 and 206 stamp the time, and a later call with either code overwrites the
			// earlier stamp.
			if (statusCode == 200 || statusCode == 206) {
				responseTime = System.currentTimeMillis();
			}
		}

		@Override
		public boolean checkStatusCode(int statusCode) {
			// Every status is accepted, so the body still reaches getResponseData. Success is decided
			// there from the JSON "status" field, not from HTTP.
			setStatusCode(statusCode);
			return true;
		}

		@Override
		public void setContent(byte[] data) {
			// After the parent handles the bytes, a FlagTask with 1 is dispatched; onResponseBody
			// dispatches one with 2.
			super.setContent(data);

			StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 1));
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

		/**
		 * Last status passed to checkStatusCode; search puts it in failure reports.
		 */
		private int statusCode;

		@Override
		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}

		/**
		 * Copied into the result by search after parsing; it stays null if setNetTaskInfo is never
		 * called.
		 */
		private NetTaskInfo netMonitor;

		@Override
		public void setNetTaskInfo(NetTaskInfo netMonitor) {
			this.netMonitor = netMonitor;
		}

		@Override
		public boolean checkHeaders(Header[] headers) {
			return true;
		}

		@Override
		public void onResponseBody(int contentLength, String contentType, int connTimeout, byte[] tag) {
			StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 2));
		}

		@Override
		public void getResponseData(SearchResult out) {

			// An empty body means failure, and nothing else is set on the result.
			if (out == null || TextUtils.isEmpty(responseText)) {
				out.setSuccess(false);
				return;
			}
			if (DebugLog.isDebug)
				DebugLog.d("woqu", "返回是" + responseText);
			JSONObject jo = null;
			try {
				jo = new JSONObject(responseText);
				// Only status 1 counts as success. Any other value, a missing status, or text that
				// is not JSON returns early with success false and no song states set.
				int status = jo.getInt("status");
				if (1 == status) {
					out.setSuccess(true);
				} else {
					out.setSuccess(false);
					return;
				}
			} catch (Exception e1) {
				out.setSuccess(false);
				return;
			}
			// Any exception in this stage is only printed. Success stays true and fields set
			// before the failure remain, but song states are not set if the failure comes before
			// setSongStates.
			try {
				long begin = System.currentTimeMillis();
				ArrayList<PlayerState> statelist = new ArrayList<PlayerState>();
				JSONObject data = jo.getJSONObject("data");

				// getInt throws when total is missing, which ends parsing through the outer catch.
				out.setTotal(data.getInt("total"));
				if(TextUtils.isEmpty(tabFilter)||allTabName.equals(tabFilter)){
					out.setCorrectionInfo(BaseSearchResult.parseCorrectionInfo(data,keyword));
				}

				// Block info is parsed only for the first page.
				if (searchType == 1) {
					out.setBlackInfo(BaseSearchResult.parseBlackInfo(jo));
				}

				// optString gives an empty string when tab is absent, so the result falls back to
				// the all tab name.
				String tab = data.optString("tab");
				out.setTab(TextUtils.isEmpty(tab) ? allTabName : tab);
				out.setAllowErr(data.optString("allowerr"));
				// Tab infos are built only when the reply's tab is the all tab. For any other tab,
				// the result is set back to the all tab name with no tab infos.
				if (aggregation) {
					JSONArray othersArray = data.optJSONArray("aggregation");
					if (null != othersArray && othersArray.length() > 0) {
						ArrayList<TabInfo> tabInfoList = new ArrayList<TabInfo>();
						if(!tab.equals(allTabName)){
							out.setTab(allTabName);
							out.setTabInfos((ArrayList<TabInfo>)null);
						}else{
							// The all tab goes first, counted with the total. Aggregation entries
							// with an empty key or a zero count are dropped.
							TabInfo allTabInfo = new TabInfo();
							allTabInfo.name=allTabName;
							allTabInfo.count=out.getTotal();
							tabInfoList.add(allTabInfo);
							for (int i = 0; i < othersArray.length(); i++) {
								TabInfo tabInfo = new TabInfo();
								JSONObject object = othersArray.optJSONObject(i);
								if (null != object) {
									tabInfo.count = object.optInt("count");
									tabInfo.name = object.optString("key");
								}
								if (!TextUtils.isEmpty(tabInfo.name) && tabInfo.count != 0) {
									tabInfoList.add(tabInfo);
								}
							}
							// Move the known tabs to the front, in the order of tabNames
							if(tabInfoList.size() > 0) {
								// k is the next front slot, and each tabNames entry swaps every
								// match into it. For example, [tabNames[0], tabNames[4],
								// tabNames[1], other] becomes [tabNames[0], tabNames[1],
								// tabNames[4], other]; names not in tabNames end up after the
								// known ones.
								int k = 0;
								for (int i = 0; i < tabNames.length; i++) {
									String s1 = tabNames[i];
									for (int j = 0; j < tabInfoList.size(); j++) {
										TabInfo t = tabInfoList.get(j);
										if (s1.equals(t.name)) {
											tabInfoList.set(j, tabInfoList.get(k));
											tabInfoList.set(k, t);
											k++;
										}
									}
								}
							}
							// A list holding only the all tab means the server reported no usable
							// aggregation tabs, so no tab infos are set.
							if(tabInfoList.size()==1){
								out.setTabInfos((ArrayList<TabInfo>)null);
							}else{
								out.setTabInfos(tabInfoList);
							}

						}
					}
				}
				// A null or missing info array skips song parsing, and an empty state list is
				// still set below.
				if (!data.isNull("info")) {
					JSONArray infoJsArray = data.getJSONArray("info");
					int size = infoJsArray.length();
					KGSong outKGSong = null;

					// On the first page with at least one info item, a placeholder state of type 3
					// with a fixed label goes in front. It takes no data from the JSON.
					if (searchType == 1 && size > 0 && !skipScan) {
						PlayerState musicFolderState = new PlayerState();
						outKGSong = new KGSong(this.songSource);
						outKGSong.setDisplayName("网络歌曲");
						outKGSong.setSongName(outKGSong.getDisplayName());
						outKGSong.setType(3);
						musicFolderState.setCurrentSong(outKGSong);
						statelist.add(musicFolderState);
					}

					int i = 0;
					// Items that are not objects, or that lack filename, hash or filesize, are
					// skipped. i still advances, so lyric indices below use the raw position.
					for (i = 0; i < size; ++i) {
						PlayerState state = new PlayerState();
						outKGSong = new KGSong(this.songSource);
						outKGSong.setSourceTag("8");
						JSONObject songJsonObject = null;
						try {
							songJsonObject = infoJsArray.getJSONObject(i);
						} catch (Exception e) {
							continue;
						}
						if (songJsonObject == null || songJsonObject.isNull("filename") || songJsonObject.isNull("hash") || songJsonObject.isNull("filesize")) {
							continue;
						}

						String fileName = StringUtils.formatFileName(songJsonObject.getString("filename"));
						String filenameOrigin = songJsonObject.optString("songname_original");
						// Alias text is wrapped in parentheses and partly colored by
						// highlightKeyword, then appended to the original song name.
						String mvSubTitle = highlightKeyword(songJsonObject.optString("othername_original"));
						if (!TextUtils.isEmpty(mvSubTitle))
							filenameOrigin += mvSubTitle;
						outKGSong.setSongName(filenameOrigin);
						MusicTransParamUtils.applyTransParam(songJsonObject, outKGSong);
						outKGSong.setAlbumIdString(songJsonObject.optString("album_id"));	
						outKGSong.setAlbumAudioId(songJsonObject.optLong("album_audio_id", 0));
					
						outKGSong.setDisplayName(fileName);
						outKGSong.setFullName(fileName);
						outKGSong.setSingerName(songJsonObject.optString("singername"));
						outKGSong.setIsOriginal(songJsonObject.optInt("isoriginal"));
						
						outKGSong.setTopic(songJsonObject.optString("topic"));
						// When the topic contains the lyric marker, the lyric match index is the
						// 1-based position, so i 3 gives 4. On the first page, the first such item
						// also sets ResourceTask.playCountLimit, but only while it is still 0.
						if(!TextUtils.isEmpty(outKGSong.getTopic()) && outKGSong.getTopic().contains("歌词")){
							outKGSong.setLyricMatchIndex(i+1);
							if(ResourceTask.playCountLimit == 0 && searchType == 1){
								ResourceTask.playCountLimit = i+1;
							}
						}else{
							outKGSong.setLyricMatchIndex(0);
						}
						// The getLong, getInt and getString calls throw for missing keys. Such a
						// throw leaves this loop for the outer catch, ending parsing of all
						// remaining items without setting song states.
						outKGSong.setFileSize(songJsonObject.getLong("filesize"));
						String hash = songJsonObject.getString("hash");
						if (hash != null) {
							outKGSong.setHashValue(hash);
							outKGSong.setHashFlag(300);
						}
						outKGSong.setBitrate(songJsonObject.getInt("bitrate"));
						// album_id defaults to "0" when absent, and an empty value gives 0. A
						// non-numeric value makes Integer.valueOf throw, with the same effect as a
						// missing required key.
						String albumId = songJsonObject.optString("album_id", "0");
						if (!TextUtils.isEmpty(albumId)) 
						{
							outKGSong.setAlbumId(Integer.valueOf(albumId));
						} 
						else 
						{
							outKGSong.setAlbumId(0);
						}
						outKGSong.setAlbumName(songJsonObject.optString("album_name"));
						outKGSong.setAlbumAudioId(songJsonObject.optLong("album_audio_id", 0));
						outKGSong.setExtName(songJsonObject.getString("extname"));

						long duration = songJsonObject.getLong("duration");
						outKGSong.setDuration(duration * 1000);
						outKGSong.setIsNew(songJsonObject.getInt("isnew"));

						// 容错
						int m4afilesize = songJsonObject.getInt("m4afilesize");
						if (m4afilesize > 0) {
							outKGSong.setM4aSize(m4afilesize);
						} else {
							if (duration > 0) {
								outKGSong.setM4aSize(((int) duration) * 1024 * 4);
							}
						}
						if (!songJsonObject.isNull("m4ahash"))
							outKGSong.setM4aHash(songJsonObject.getString("m4ahash"));

						outKGSong.setHash320(songJsonObject.getString("320hash"));
						outKGSong.setFileSize320(songJsonObject.getInt("320filesize"));
						outKGSong.setDownloadable(1);
						outKGSong.setOnlineFlag(1);
						outKGSong.setMvHash(songJsonObject.getString("mvhash"));
						outKGSong.setTopic(songJsonObject.optString("topic"));
						outKGSong.setFailProcess(songJsonObject.optInt("fail_process"));
						outKGSong.setPayType(songJsonObject.optInt("pay_type"));
						outKGSong.setRpType(songJsonObject.optString("rp_type"));
						outKGSong.setClientVersion(DisplayUtils.getClientVersion());
						outKGSong.setOldCopyright(songJsonObject.optInt("old_cpy",-1));
						// These four share one try block, so a missing sqhash also leaves
						// sqfilesize, feetype and srctype unset.
						try {
							outKGSong.setSqHash(songJsonObject.getString("sqhash"));
							outKGSong.setSqFileSize((long) songJsonObject.getInt("sqfilesize"));
							outKGSong.setFeeType(songJsonObject.getInt("feetype"));
							outKGSong.setSrcType(songJsonObject.getInt("srctype"));
						} catch (Exception e) {
						}

						outKGSong.setAccompany(songJsonObject.optInt("Accompany", 0));

						// Privileges are set only when all three values are present.
						try {
							outKGSong.setPrivileges(songJsonObject.getInt("privilege"), songJsonObject.getInt("320privilege"), songJsonObject.getInt("sqprivilege"));
						} catch (Exception e) {
							if (DebugLog.isDebug) {
								String name = SongSearch.class.getName();
								DebugLog.e("privilegelog", "privilege:" + name);
							}
						}
						try {
							outKGSong.setSource(songJsonObject.getString("source"));
							outKGSong.setSourceId(songJsonObject.getLong("sourceid"));
						} catch (Exception e) {
						}
						// Process group
						if (!songJsonObject.isNull("group")) {
							ArrayList<KGSong> mGroups = new ArrayList<KGSong>();
							JSONArray songsJs = songJsonObject.getJSONArray("group");
							int groupSize = songsJs.length();
							KGSong mKGSong;
							for (int j = 0; j < groupSize; ++j) {
								mKGSong = new KGSong(this.songSource);
								JSONObject groupJsonObject = songsJs.getJSONObject(j);
								mKGSong.setDisplayName(StringUtils.formatFileName(groupJsonObject.getString("filename")));
								mKGSong.setFullName(mKGSong.getDisplayName());
								filenameOrigin = groupJsonObject.optString("songname_original");
								mvSubTitle = highlightKeyword(groupJsonObject.optString("othername_original"));
								if (!TextUtils.isEmpty(mvSubTitle))
									filenameOrigin += mvSubTitle;
								mKGSong.setSongName(filenameOrigin);
								MusicTransParamUtils.applyTransParam(groupJsonObject, mKGSong);
								mKGSong.setAlbumIdString(groupJsonObject.optString("album_id"));
								mKGSong.setSingerName(groupJsonObject.optString("singername"));
								mKGSong.setTopic(groupJsonObject.optString("topic"));
								mKGSong.setFileSize(groupJsonObject.getLong("filesize"));
								mKGSong.setAlbumAudioId(groupJsonObject.optLong("album_audio_id", 0));
								mKGSong.setIsOriginal(groupJsonObject.optInt("isoriginal"));
								hash = groupJsonObject.getString("hash");
								if (hash != null) {
									mKGSong.setHashValue(hash);
									mKGSong.setHashFlag(300);
								}

								mKGSong.setBitrate(groupJsonObject.getInt("bitrate"));
								mKGSong.setExtName(groupJsonObject.getString("extname"));
								albumId = groupJsonObject.optString("album_id", "0");
								if (!TextUtils.isEmpty(albumId)) {
									mKGSong.setAlbumId(Integer.valueOf(albumId));
								} else {
									mKGSong.setAlbumId(0);
								}

								mKGSong.setAlbumName(groupJsonObject.optString("album_name"));
								duration = groupJsonObject.getLong("duration");
								mKGSong.setDuration(duration * 1000);
								mKGSong.setIsNew(groupJsonObject.getInt("isnew"));
								// 容错
								int m4afilesize1 = groupJsonObject.getInt("m4afilesize");
								if (m4afilesize1 > 0) {
									mKGSong.setM4aSize(m4afilesize1);
								} else {
									if (duration > 0) {
										mKGSong.setM4aSize(((int) duration) * 1024 * 4);
									}
								}
								if (!groupJsonObject.isNull("m4ahash"))
									mKGSong.setM4aHash(groupJsonObject.getString("m4ahash"));

								mKGSong.setHash320(groupJsonObject.getString("320hash"));
								mKGSong.setFileSize320(groupJsonObject.getInt("320filesize"));
								mKGSong.setFailProcess(groupJsonObject.optInt("fail_process"));
								mKGSong.setPayType(groupJsonObject.optInt("pay_type"));
								mKGSong.setRpType(groupJsonObject.optString("rp_type"));
								mKGSong.setClientVersion(DisplayUtils.getClientVersion());
								mKGSong.setOldCopyright(groupJsonObject.optInt("old_cpy",-1));
								mKGSong.setDownloadable(1);
								mKGSong.setOnlineFlag(1);
								mKGSong.setMvHash(groupJsonObject.getString("mvhash"));
								mKGSong.setTopic(groupJsonObject.optString("topic"));
								try {
									mKGSong.setSqHash(groupJsonObject.getString("sqhash"));
									mKGSong.setSqFileSize((long) groupJsonObject.getInt("sqfilesize"));
									mKGSong.setFeeType(groupJsonObject.getInt("feetype"));
									mKGSong.setSrcType(groupJsonObject.getInt("srctype"));
								} catch (Exception e) {
								}
								
								mKGSong.setAccompany(groupJsonObject.optInt("Accompany", 0));

								try {
									mKGSong.setPrivileges(
											groupJsonObject.getInt("privilege"),
											groupJsonObject.getInt("320privilege"),
											groupJsonObject.getInt("sqprivilege"));
									DebugLog.e("privilegelog",
											"privilege:"
													+ groupJsonObject.getInt("privilege")
													+ "320privilege:"
													+ groupJsonObject.getInt("320privilege")
													+ "sqprivilege:"
													+ groupJsonObject.getInt("sqprivilege"));
								} catch (Exception e) {
									if (DebugLog.isDebug) {
										String name = SongSearch.class.getName();
										DebugLog.e("privilegelog", "privilege:" + name);
									}
								}
								try {
									mKGSong.setSource(groupJsonObject.getString("source"));
									mKGSong.setSourceId(groupJsonObject.getLong("sourceid"));
								} catch (Exception e) {
								}
								((ArrayList<KGSong>) mGroups).add(mKGSong);
							}
							state.setSongs(mGroups);
						}
						// The main song is attached after its group list, and the state is added
						// even when the item has no group.
						state.setCurrentSong(outKGSong);
						statelist.add(state);
					}

					// Color the display texts and strip the highlight tags from the plain fields
					long highlightBegin = System.currentTimeMillis();
					// Colors are read once per parse and applied to every main and group song.
					int headlineColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
					int secondaryColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
					for (int j = 0; j < statelist.size(); j++) {
						KGSong song = statelist.get(j).getCurrentSong();
						song.setHeadlineColor(headlineColor);
						song.setSecondaryColor(secondaryColor);
						// The title is the song name plus the album in book-title brackets, or " -
						// " and the topic when there is no album. Group titles only add the album.
						StringBuilder title = new StringBuilder();
						title.append(song.getSongName());
						if (!TextUtils.isEmpty(song.getAlbumName())) {
							title.append(" -《");
							title.append(song.getAlbumName());
							title.append("》");
						} else if (!TextUtils.isEmpty(song.getTopic())) {
							title.append(" - ");
							title.append(song.getTopic());
						}
						String fullName = song.getFullName();
						String titleText = title.toString();
						String topic = song.getTopic();
						// The highlighted texts are built before the plain fields are stripped,
						// because stripping first would remove the em markers that highlight
						// relies on.
						song.setFullNameHighlight(StringUtils.highlight(fullName, headlineColor));
						song.setTitleHighlight(StringUtils.highlight(titleText, headlineColor));
						song.setTopicHighlight(StringUtils.highlight(topic, headlineColor));
						song.setDisplayName(StringUtils.removeHighlightTags(song.getDisplayName()));
						song.setAlbumName(StringUtils.removeHighlightTags(song.getAlbumName()));
						song.setSingerName(StringUtils.removeHighlightTags(song.getSingerName()));
						song.setTopic(StringUtils.removeHighlightTags(song.getTopic()));
						ArrayList<KGSong> groupSongs = statelist.get(j).getSongs();
						if (groupSongs != null && groupSongs.size() > 0) {
							for (int k = 0; k < groupSongs.size(); k++) {
								KGSong groupSong = groupSongs.get(k);
								StringBuilder groupTitle = new StringBuilder();
								groupTitle.append(groupSong.getSongName());
								if (!TextUtils.isEmpty(groupSong.getAlbumName())) {
									groupTitle.append(" -《");
									groupTitle.append(groupSong.getAlbumName());
									groupTitle.append("》");
								}
								String groupFullName = groupSong.getFullName();
								String groupTitleText = groupTitle.toString();
								String groupTopic = groupSong.getTopic();
								groupSong.setFullNameHighlight(StringUtils.highlight(groupFullName, headlineColor));
								groupSong.setTitleHighlight(StringUtils.highlight(groupTitleText, headlineColor));
								groupSong.setTopicHighlight(StringUtils.highlight(groupTopic, headlineColor));
								groupSong.setHeadlineColor(headlineColor);
								groupSong.setSecondaryColor(secondaryColor);
								groupSong.setDisplayName(StringUtils.removeHighlightTags(groupSong.getDisplayName()));
								groupSong.setAlbumName(StringUtils.removeHighlightTags(groupSong.getAlbumName()));
								groupSong.setSingerName(StringUtils.removeHighlightTags(groupSong.getSingerName()));
								groupSong.setTopic(StringUtils.removeHighlightTags(groupSong.getTopic()));
							}
						}
					}
					if (DebugLog.isDebug)
						DebugLog.d("highlightlog", "处理高亮时长：" + (System.currentTimeMillis() - highlightBegin));
				}

				// The main songs go to ScanUtil first, then each state's group list, which is null
				// for states without a group.
				if (!skipScan && !skipCache) {
					ScanUtil.addPlayerSongs(statelist, false);
					for (int j = 0; j < statelist.size(); j++) {
						ScanUtil.addSongsToList(statelist.get(j).getSongs(), false);
					}
				}

				// Set even when the info array was absent, so the result then holds an empty list.
				out.setSongStates(statelist);
				long end = System.currentTimeMillis();
				if (DebugLog.isDebug)
					DebugLog.d("search", "数据解析：" + (end - begin));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Wraps the text in parentheses and colors the parts outside the &lt;em&gt; tags
		 * with the secondary text color.
		 */
		private String highlightKeyword(String string) {
			// Empty or null input is returned unchanged, with no parentheses.
			if (TextUtils.isEmpty(string))
				return string;
			// Example: "abc<em>x</em>" becomes " (abc<em>x</em>)", with first 5 and last 10, so
			// the last branch applies. Inserting from the end backwards keeps the earlier indices
			// valid: 5+last is 15, just past the closing tag. The result is font-colored " (abc"
			// and ")" around the uncolored em part. Only the first em pair is considered.
			StringBuilder mv = new StringBuilder(string);
			mv.insert(0, " (").append(")");
			int secondaryTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT);
			int first = mv.indexOf("<em>");
			int last = mv.indexOf("</em>");
			// With an opening tag but no closing tag (last is -1), or a closing tag but no opening
			// tag, the text is returned in parentheses with no color.
			if(first>last||(first==-1&&last!=-1)||(first==0&&last==mv.length())){
				return mv.toString();
			}
			if(first==-1&&last==-1){
				mv.insert(mv.length(), "</font>");
				mv.insert(0, "<font color=" + secondaryTextColor + ">");
			}else if(first==0){
				mv.insert(mv.length(), "</font>");
				mv.insert(5+last, "<font color=" + secondaryTextColor + ">");
			}else if(last==mv.length()){
				mv.insert(first, "</font>");
				mv.insert(0, "<font color=" + secondaryTextColor + ">");
			}else{
				mv.insert(mv.length(), "</font>");
				mv.insert(5+last, "<font color=" + secondaryTextColor + ">");
				mv.insert(first, "</font>");
				mv.insert(0, "<font color=" + secondaryTextColor + ">");
			}
			return mv.toString();
		}
	}
}
