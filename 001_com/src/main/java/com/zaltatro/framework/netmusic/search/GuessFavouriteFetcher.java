/*
 * Fetches a page of "guess you like" songs for a keyword and parses them into a SongListResult of
 * KGSong items. fetch builds a signed POST through GuessFavouriteRequest, runs it with
 * RequestExecutor2 and a LibraryErrorReporter listener, keeps the executor's response for
 * getResponse, then parses with GuessFavouriteCallback. A request exception is reported with its
 * code and text, and fetch returns null. Parse problems never throw out of the callback; they mark
 * the result unsuccessful. Song items are tagged with the sourceName given to the constructor.
 */
package com.zaltatro.framework.netmusic.search;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.netmusic.bills.entity.SongListResult;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.framework.statistics.report.ErrorEventIds;
import com.zaltatro.framework.statistics.report.LibraryErrorReporter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取猜你喜欢的歌曲列表
 */
public class GuessFavouriteFetcher {

	private final String protocolName = "GuessFavoutiteProtocol";

	private String sourceName;

	/**
	 * Written on each successful request before parsing. It keeps its earlier value when a request
	 * throws first.
	 */
	private NetworkResponse response;

	private Context context;

	public GuessFavouriteFetcher(Context context, String sourceName) {
		this.sourceName = sourceName;
		this.context = context;
	}

	/**
	 * 根据关键字和其他参数来访问服务器，获取歌曲列表
	 * 
	 * @param keyword
	 * @param page
	 * @param pagesize
	 * @return 歌曲列表结果，请求出现异常时返回 null
	 */
	public SongListResult fetch(String keyword, int page, int pagesize) {
		GuessFavouriteRequest request = new GuessFavouriteRequest(keyword, page,
				pagesize);

		GuessFavouriteCallback callback = new GuessFavouriteCallback();
		SongListResult data = new SongListResult();
		
		LibraryErrorReporter er = new LibraryErrorReporter(context);
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			// The reporter's listener is attached before the request, so the exception branch can
			// later read the URL from it.
			executor.setListener(er.getListener());
			executor.request(request, (ResponseCallback<SongListResult>)callback);

			if (DebugLog.enabled) {
				
				DebugLog.debug("jdoe", "手机Acme乐库");
			}
			
			response = executor.getResponse();
			
			callback.getResponseData(data);
		} catch (Exception e) {
			// Builds a JSON report with ExpCode and ExpContent, takes the URL from the listener
			// and sends the report before returning null.
			er.setEventId(ErrorEventIds.altErrorEid);
			JSONObject o = new JSONObject();
			try {
				o.put("ExpCode", ErrorReporter.getErrorCode(e));
				o.put("ExpContent", e.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			er.setContent(o.toString());
			er.setUrl(er.getListener().getResponse(null));
			
			er.report();
			
			return null;
		}
		
		return data;
	}

	public NetworkResponse getResponse() {
		return response;
	}

	public class GuessFavouriteRequest extends ProtocolRequest implements
			BaseRequestClient.RequestPackage {
		private String keyword = null;
		/**
		 * These defaults are always overwritten by the only constructor.
		 */
		private int page = 1;
		private int pageSize = 20;
		private String key = null;
		private long uid = 0;

		public GuessFavouriteRequest(String keyword, int page, int pageSize) {
			this.keyword = keyword;
			this.page = page;
			this.pageSize = pageSize;
			uid = UserVipHelper.getLoginUserId();
			// The signature key is the MD5, in UTF-8, of keyword, uid, page, pageSize and a fixed
			// suffix joined as text. For example, keyword abc, uid 0, page 1 and pagesize 20 hash
			// the string abc0120mobileservice.
			this.key = (new Md5Helper()).getMd5(this.keyword + String.valueOf(uid)
					+ (String.valueOf(page) + String.valueOf(pageSize))
					+ "mobileservice", "UTF-8");
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.listenSearchmoduleUrlGuessyoulike;
		}

		@Override
		public String getRequestModuleName() {
			return "NetMusic";
		}

		@Override
		public HttpEntity getPostRequestEntity() {

			List<NameValuePair> pairs = new ArrayList<NameValuePair>(5);

			pairs.add(new BasicNameValuePair("cmd", "306"));
			pairs.add(new BasicNameValuePair("uid", String.valueOf(uid)));
			// The keyword is sent as filename, and page and pagesize go as decimal strings.
			pairs.add(new BasicNameValuePair("filename", String.valueOf(keyword)));
			pairs.add(new BasicNameValuePair("page", String.valueOf(page)));
			pairs.add(new BasicNameValuePair("pagesize", String
					.valueOf(pageSize)));
			pairs.add(new BasicNameValuePair("key", key));

			try {
				// The form is encoded as UTF-8. If that encoding is unavailable, it returns null
				// instead of a body.
				return new UrlEncodedFormEntity(pairs, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
	}

	public class GuessFavouriteCallback extends
			AbsResponseCallback<SongListResult> implements
			BaseRequestClient.ContentHandler {

		@Override
		public void setContent(byte[] bytes) {
			// The base class stores the bytes first, then a FlagTask with value 1 is dispatched.
			// onResponseBody dispatches one with value 2.
			super.setContent(bytes);
			
			StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 1));
		}

		@Override
		public void getResponseData(SongListResult listEntityofGuessFavouriteBiz) {
			if (listEntityofGuessFavouriteBiz == null) {
			} else {
				try {
					// responseString is held by the AbsResponseCallback base class.
					JSONObject json = new JSONObject(responseString);
					String status = json.getString("status");
					if (status == null) {
						listEntityofGuessFavouriteBiz.setSuccess(false);
						return;
					}

					// Only a status of "1", in any letter case, counts as success. Any other
					// status copies the error text, and a missing error field falls through to the
					// 未知错误 catch.
					if ("1".equalsIgnoreCase(status)) {
						listEntityofGuessFavouriteBiz.setSuccess(true);
						int total = json.getInt("recordcount");
						listEntityofGuessFavouriteBiz.setTotal(total);
						ArrayList<KGSong> items = new ArrayList<KGSong>(0);
						JSONArray array = json.getJSONArray("data");
						int size = array.length();
						// Every song must have filename, size, hash, bitrate, m4asize, extname,
						// timelength, 320hash and 320size. One missing field fails the whole page,
						// and setSongs is never called.
						for (int i = 0; i < size; i++) {
							JSONObject song = array.getJSONObject(i);
							KGSong item = new KGSong(sourceName);
							String name = song.getString("filename");
									
							name = StringUtils.normalizeFileName(name);
							
							// The normalized filename is split into singer and song name by
							// parseBracketTitle.
							SongNameInfo info = SongTitleParser.parseBracketTitle(name);
								
							item.setSingerName(info.getSingerName());
							item.setSongName(info.getSongName());
							item.setSize(song.getLong("size"));
							item.setHash(song.getString("hash"));
							item.setSourceType(300);
							item.setBitrate(song.getInt("bitrate"));
							item.setM4aSize(song.getInt("m4asize"));
							item.setExtName(song.getString("extname"));
							// timelength is multiplied by 1000, so 245 becomes 245000.
							item.setDuration(song.getLong("timelength") * 1000);
							item.setSongType(1);

							item.setHash320(song.getString("320hash"));
							item.setSize320(song.getInt("320size"));
							// These fields are optional as a group, but the first missing one
							// stops the rest. For example, a song without mvhash also gets no
							// sqhash, sqsize or feetype.
							try
							{
								item.setMvHash(song.getString("mvhash"));							
							
								item.setSqHash(song.getString("sqhash"));								
								item.setSqSize(song.getInt("sqsize"));
								item.setFeeType(song.getInt("feetype"));
							}catch(Exception e)
							{
								
							}
							
							try
							{
								// All three privilege values are needed together. If any is
								// missing, none are set and only a log line is written.
								item.setPrivileges(song.getInt("privilege"), song.getInt("320privilege"), song.getInt("sqprivilege"));
								DebugLog.error("asmith", "privilege:"+song.getInt("privilege")+"320privilege:"+song.getInt("320privilege")+"sqprivilege:"+song.getInt("sqprivilege"));
							}catch(Exception e)
							{
								DebugLog.error("asmith", "privilege:"+GuessFavouriteFetcher.class.getName());
							}
							items.add(item);
						}
						listEntityofGuessFavouriteBiz.setSongs(items);
					} else {
						listEntityofGuessFavouriteBiz.setSuccess(false);
						String error = json.getString("error");
						listEntityofGuessFavouriteBiz.setError(error);
					}
				} catch (Exception e) {
					listEntityofGuessFavouriteBiz.setSuccess(false);
					listEntityofGuessFavouriteBiz.setError("未知错误");
				}

			}
		}

		@Override
		public void onResponseBody(int code, String ctxpath, int size, byte[] context) {
			StatisticsDispatcher.dispatch(new FlagTask(KGApplication.getContext(), 2));
		}
	}
}
