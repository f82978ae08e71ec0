/*
 * Asks the search banner service about a keyword and turns the JSON reply into a BannerResult.
 * fetch builds the GET parameters, hands a BannerProtocol and a BannerCallback to
 * RequestExecutor2, then calls the callback's getResponseData itself on a fresh result. After that
 * it copies the callback's net record and failed flag onto the result. A new callback is made for
 * each fetch, because it keeps per-request state: the response text held by its ApmListener base,
 * the record passed to setNetTaskInfo, and failed. The parser keeps or drops banners by type, and
 * each kept type fills a different set of fields from its extra object.
 */
package com.zaltatro.framework.netmusic.search;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.database.SearchH5Dao;
import com.zaltatro.framework.netmusic.search.channel.BannerItem;
import com.zaltatro.framework.netmusic.search.channel.BannerResult;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取Banner并解析
 */
public class BannerFetcher {

	/**
	 * Always returns a result, never null. A request exception only sets requestFailed, and
	 * parsing still runs afterwards, so an empty response also ends with parseFailed true.
	 */
	public BannerResult fetch(String keyword, int nocorrent) {
		Hashtable hashtable = new Hashtable();
		hashtable.put("keyword",
				UrlEncodeUtils.urlEncodeWithCharset(keyword, "UTF-8"));
		hashtable.put("apiver", "8");
		hashtable.put("version",
				DeviceUtils.getDeviceCode(KGApplication.getContext()));
		// The parameter key is nocorrect, while the Java parameter is named nocorrent. The int is
		// stored as it is.
		hashtable.put("nocorrect", nocorrent);
		hashtable.put("plat",
				DisplayUtils.getPlatform(KGCommonApplication.getContext()));

		BannerProtocol protocol = new BannerProtocol();
		BannerCallback callback = new BannerCallback();
		protocol.setParams(hashtable);
		
		RequestExecutor2 executor = RequestExecutor2.create();
		BannerResult data = new BannerResult();
		try {
			executor.request(protocol, (ResponseCallback<BannerResult>) callback);
		} catch (Exception e) {
			data.setRequestFailed(true);
		}
		// Parsing happens here, on the caller's thread, after request returns, not inside the
		// executor.
		callback.getResponseData(data);
		if (callback.netRecord != null) {
			// Any net record that was captured is marked with a retry count of 1 before it is
			// attached to the result.
			callback.netRecord.setRetryCount(1);
		}
		data.setNetRecord(callback.netRecord);
		data.setParseFailed(callback.failed);
		return data;
	}

	/**
	 * A GET with no body. The URL comes from the config key, and the parameters come from the
	 * hashtable set in fetch.
	 */
	class BannerProtocol extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_SEARCHMODULE_URL_KEYWORD_RECOMMEND_MULTI;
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
			return "SearchBanner";
		}
	}

	class BannerCallback extends ApmListener<BannerResult> {

		/**
		 * Read by fetch after getResponseData. It is set for an empty body or any parse exception.
		 */
		public boolean failed = false;
		/**
		 * Stays null unless the executor calls setNetTaskInfo, and fetch passes it on as it is.
		 */
		public NetTaskInfo netRecord;

		@Override
		public String getResponseText() {
			return responseText;
		}

		@Override
		public void getResponseData(BannerResult result) {
			// An empty body marks failed and leaves the result untouched, so its status keeps
			// whatever default BannerResult has.
			if(TextUtils.isEmpty(responseText)){
				failed=true;
				return ;
			}
			
			try {
				JSONObject json = new JSONObject(responseText);
				int status = json.getInt("status");
				result.setStatus(status);
				
				// Status 0 is the server's error reply. Only errcode and error are copied, and no
				// banner list is set.
				if(result.getStatus() == 0){
					int errcode = json.getInt("errcode");
					result.setErrorCode(errcode);
					String error = json.getString("error");
					result.setError(error);
					return ;
				}
				
				// A missing data object throws, and the catch below turns that into failed with
				// status 0.
				JSONObject data = json.getJSONObject("data");
				ArrayList<BannerItem> bannerList = new ArrayList<BannerItem>();
				JSONArray info = data.optJSONArray("info");
				// A missing or empty info array leaves the banner list unset rather than empty.
				if (info != null && info.length() != 0) {
					for (int x = 0; x < info.length(); x++) {
						JSONObject bannerJson = info.optJSONObject(x);
						if (bannerJson != null) {
							// type is required. Because setBanners runs only after the loop, an
							// exception on any entry throws away every banner parsed before it as
							// well.
							int type = bannerJson.getInt("type");
							// Only types 0 and 2 to 7 are kept. For example, types 1, 8 and 9 are
							// skipped.
							if (type >= 8 || type == 1) {
								continue;
							}
							BannerItem banner = new BannerItem();
							banner.setType(type);
							banner.setImgUrl(bannerJson
									.optString("imgurl"));
							banner.setIntro(bannerJson.optString("intro"));
							banner.setTitle(bannerJson.optString("title"));
							switch (type) {
							case 1:
								banner.setExtra(bannerJson.getString("extra"));
								break;
							// Types 2, 3 and 6 read most extra fields with getX. Any missing one
							// throws and fails the whole parse.
							case 2:
								JSONObject extraArray2 = bannerJson
										.getJSONObject("extra");
								banner.setSpecialId(extraArray2.optInt("specialid", 0));
								banner.setSpecialName(extraArray2
										.getString("specialname"));
								banner.setSingerName(extraArray2.getString("singername"));
								banner.setSuid(extraArray2.getLong("suid"));
								banner.setSlid(extraArray2.getInt("slid"));
								banner.setCollectCount(extraArray2.getInt("collectcount"));
								banner.setSpecialIntro(extraArray2.optString("intro"));
								banner.setSpecialSongCount(extraArray2.getInt("songcount"));
								banner.setSpecialImgUrl(extraArray2.getString("imgurl"));
								// 在存储之前做二次检测
								if (TextUtils.isEmpty(banner.getImgUrl())) {
									// The top-level imgurl, title and intro take priority. The
									// extra values only fill blanks, so an empty top-level title
									// takes specialname.
									banner.setImgUrl(banner.getSpecialImgUrl());
								}
								if (TextUtils.isEmpty(banner.getTitle())) {
									banner.setTitle(banner.getSpecialName());
								}
								if (TextUtils.isEmpty(banner.getIntro())) {
									banner.setIntro(banner.getSpecialIntro());
								}
								break;
							case 3:
								JSONObject extraArray = bannerJson
										.getJSONObject("extra");
								banner.setId(extraArray.optInt("id", 0));
								banner.setName(extraArray.getString("name"));
								banner.setSongTagId(extraArray.getInt("song_tag_id"));
								// special_tag_id is stored through setSpecialId, the same setter
								// type 2 uses for specialid.
								banner.setSpecialId(extraArray.getInt("special_tag_id"));
								banner.setAlbumTagId(extraArray.getInt("album_tag_id"));
								banner.setBannerUrl(extraArray.getString("bannerurl"));
								banner.setHasChild(extraArray.getInt("has_child"));
								banner.setIsNew(extraArray.getInt("is_new"));
								// jump_url is optional and defaults to an empty string.
								banner.setJumpUrl(extraArray.optString("jump_url", ""));
								// 在存储之前做二次检测
								if (TextUtils.isEmpty(banner.getTitle())) {
									banner.setTitle(banner.getName());
								}
								if (TextUtils.isEmpty(banner.getImgUrl())) {
									banner.setImgUrl(banner.getBannerUrl());
								}
								break;
							case 4:
								JSONObject extraArray4 = bannerJson
										.getJSONObject("extra");
								// The same singerid fills both singerId and id.
								banner.setSingerId(extraArray4.optInt("singerid"));
								banner.setId(extraArray4.optInt("singerid"));
								banner.setSingerName(extraArray4.optString("singername"));
								// Unlike types 2, 3 and 6, this overwrites the top-level imgurl
								// without a check. A missing extra imgurl therefore leaves it
								// empty, and type 5 does the same.
								banner.setImgUrl(extraArray4.optString("imgurl"));
								banner.setSongCount(extraArray4.optInt("songcount"));
								banner.setAlbumCount(extraArray4.optInt("albumcount"));
								banner.setMvCount(extraArray4.optInt("mvcount"));
								banner.setPriorType(extraArray4.optInt("priortype"));
								banner.setSubType(1);
								banner.setName(extraArray4.optString("singername"));
								break;
							case 5:
								JSONObject extraArray5 = bannerJson
										.getJSONObject("extra");
								banner.setSubType(2);
								banner.setPriorType(extraArray5.optInt("priortype"));
								banner.setSingerName(extraArray5.optString("singername"));
								banner.setAlbumId(extraArray5.optInt("albumid"));
								banner.setSongCount(extraArray5.optInt("songcount"));
								banner.setAlbumName(extraArray5.optString("albumname"));
								banner.setImgUrl(extraArray5.optString("imgurl"));
								break;
							case 6:
								JSONObject extraArray6 = bannerJson
										.getJSONObject("extra");
								// The radio channel data goes into a Channel object attached to
								// the banner rather than into banner fields.
								Channel channel = new Channel();
								channel.setFmId(extraArray6.getInt("fmid"));
								channel.setFmType(extraArray6.getInt("fmtype"));
								channel.setFmName(extraArray6.getString("fmname"));
								channel.setOnlineUser(extraArray6.optString("online_user"));
								channel.setImgUrl(extraArray6.optString("imgurl"));
								// 在存储之前做二次检测
								if (TextUtils.isEmpty(banner.getTitle())) {
									banner.setTitle(channel.getFmName());
								}
								if (TextUtils.isEmpty(banner.getImgUrl())) {
									banner.setImgUrl(channel.getImgUrl());
								}
								// The intro is always replaced by online_user, so any top-level
								// intro is lost for this type.
								banner.setIntro(String.valueOf(channel.getOnlineUser()));
								banner.setChannel(channel);
								break;

							case 7:
								// extra is optional here. Without it, the banner is kept with no
								// H5 entry, and the missing id, stoptime or url become empty
								// strings.
								JSONObject extraObject = bannerJson.optJSONObject("extra");
								if (extraObject != null) {
									SearchH5Dao.SearchH5Entry h5 = new SearchH5Dao.SearchH5Entry();
									h5.h5Id = extraObject.optString("id");
									h5.expiredTime = extraObject.optString("stoptime");
									h5.h5Url = extraObject.optString("url");
									banner.setH5Entry(h5);
								}
								break;

							// Type 0 keeps only the top-level type, imgurl, intro and title.
							case 0:
							default:
								break;

							}
							bannerList.add(banner);
						}
					}
					result.setBanners(bannerList);
				}
			} catch (Exception e) {
				// Any parse exception forces status 0, the same value as a server error reply, so
				// callers tell the two apart through parseFailed.
				failed=true;
				result.setStatus(0);
				return;
			}

		}


		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public void onResponseBody(int code, String ctxpath, int size, byte[] content) {

		}

		@Override
		public void onResponseHeaders(int code, String ctxpath, int size, Header[] headers) {

		}

		@Override
		public void setNetTaskInfo(NetTaskInfo info) {
			netRecord = info;
		}

	}
}
