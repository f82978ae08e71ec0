/*
 * Builds a signed POST request for the radio category list and runs it through RequestExecutor2.
 * Once request returns, fetchChannelClasses hands the result object to the callback, which reads
 * the callback's inherited responseString. Depending on the compare and needCache flags, the
 * response is either only cached, matched by StreamChannelMatcher, or fully parsed into
 * categories, channels and songs. Parsing compares the response's update_time with the caller's
 * value: when they match and are nonzero it loads cached channels, otherwise it stores the new
 * time and rewrites the cache file through ClassListCacheWriter, which writes only status-1 JSON
 * that differs from the file.
 */
package com.zaltatro.framework.netmusic.radio;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.netmusic.radio.statistics.RadioStatistics;
import com.zaltatro.android.netmusic.radio.channel.ChannelHelper;
import com.zaltatro.android.netmusic.radio.widget.presenter.RadioListPresenter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassInfo;
import com.zaltatro.framework.netmusic.channel.model.ChannelClassResult;
import com.zaltatro.framework.netmusic.channel.model.RadioChannel;
import com.zaltatro.framework.netmusic.channelmatch.StreamChannelMatcher;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelClassRequester {
	
	/**
	 * Shared by every call on this instance; each fetch overwrites it before building the
	 * parameters.
	 */
	long updateTime;

	/**
	 * 请求电台分类信息，结果返回即缓存
	 */
	public void requestChannelClasses(final String requestTag, final ChannelClassResult result, long updateTime) {
		// With compare and needCache both false the callback goes to parseChannelClasses, which it
		// calls with compare set to true, so the update-time check and cache write still happen.
		fetchChannelClasses(requestTag, result, updateTime, false, false);
	}
	
	/**
	 * 请求电台分类信息
	 */
	public void fetchChannelClasses(final String requestTag, final ChannelClassResult result, long updateTime,
			boolean compare, boolean needCache) {
		// Start time for the debug timing log only.
		Long l = System.currentTimeMillis();
		this.updateTime = updateTime;
		
		String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
		String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
		String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));		
		String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
		
		// The signature is the MD5 of the four strings joined with no separator; clienttime is
		// whole seconds, e.g. 12345678 ms gives "12345".
		String key = new Md5Helper().getMd5(appid + appkey + clientver + clienttime);
		
		// Hashtable rejects null values, so each value put here must be non-null; the capacity of
		// 1 is only a starting size and the table grows.
		Hashtable<String, Object> paraMap = new Hashtable<String, Object>(1);
		paraMap.put("appid", appid);
		paraMap.put("clientver", clientver);
		paraMap.put("clienttime", clienttime);
		paraMap.put("key", key);
		
		paraMap.put("update_time", this.updateTime);
		paraMap.put("platform", "android");
		paraMap.put("area_code", UserVipHelper.getAreaCode());
		PassRecommendArgsUtil.putRecommendArgs(-1, paraMap);
		ChannelClassRequestPackage reqPackage = new ChannelClassRequestPackage();
		reqPackage.setParams(paraMap);
		
		// The callback keeps the tag and flags so the response can be routed after the request
		// returns.
		ClassListCallback callback = new ClassListCallback(requestTag, updateTime, compare, needCache);
		
		RequestExecutor2 mReqExecutor = RequestExecutor2.create();
		long t2 = 0;
		// A failed request is printed and reported, but execution still reaches getResponseData
		// below with whatever responseString the callback holds.
		try {
			mReqExecutor.request(reqPackage, callback);
			t2 = System.currentTimeMillis() - l;
		} catch (Exception e) {
			e.printStackTrace();
			RadioStatistics.getInstance().reportError(1, ErrorClassifier.classify(e));
		}
		// t2 stays 0 when the request threw; t3 is the total elapsed time.
		Long t3 = System.currentTimeMillis() - l;
		if (DebugLog.isDebug)
			DebugLog.logTagged("haoyu", "all net time : t1=" + l + ", t2=" + t2 + ", t3=" + t3);
		// Response handling runs here on the calling thread, after the executor call has returned.
		callback.getResponseData(result);
	}
	/** 缓存数据 */
	private static void cacheChannelClasses(
			final String jsonStr, 
			final ChannelClassResult result,
			long updateTime) {
		// Only checks status and update time and schedules the cache write; it never fills the
		// channel or class lists, and any exception is silently dropped.
		try {
			JSONObject jo = new JSONObject(jsonStr);
			int status = jo.getInt("status");
			if (status == 0) {
				RadioStatistics.getInstance().reportError(1, jo.optInt("error_code"));
				return;
			}
			result.status = status;
			
			JSONObject data = jo.optJSONObject("data");
			if (data == null) {
				return;
			}
			long newUpdateTime = data.optLong("update_time");
			// Example: stored 500 and response 500 means nothing changed; a stored 0 always counts
			// as new data.
			boolean notUpdate = updateTime == newUpdateTime && updateTime != 0;
			if(notUpdate) {
				return;
			}
			AudioSettingsPreferences.getInstance().setRadioDataUpdateTime(newUpdateTime);
			// The write goes to the shared TaskExecutor, so the file may not be updated yet when
			// this method returns.
			final ClassListCacheWriter writer = new ClassListCacheWriter(jsonStr.getBytes(), jsonStr, true);
			TaskExecutor.getInstance()
			.execute(new Runnable() {
				@Override
				public void run() {
					writer.run();
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * 解析类型
	 */
	public static void parseChannelClasses(String jsonStr, ChannelClassResult result, 
			String requestTag, boolean compare, long updateTime) {
		// Reset first so a reused result does not keep a cached flag from an earlier call.
		result.cached = false;
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		if(DebugLog.isDebug){
			DebugLog.logTagged("lmq", "json:"+jsonStr);
		}
		try {
			JSONObject jo = new JSONObject(jsonStr);
			int status = jo.getInt("status");
			if (status == 0) {
				RadioStatistics.getInstance().reportError(1, jo.optInt("error_code"));
				return;
			}
			result.status = status;
			
			JSONObject data = jo.optJSONObject("data");
			if (data == null) {
				return;
			}
			if (compare) {
				long newUpdateTime = data.optLong("update_time");
				// Same rule as in cacheChannelClasses: equal nonzero times mean unchanged, so the
				// cached channels fill the result and the JSON is not parsed.
				boolean notUpdate = updateTime == newUpdateTime && updateTime != 0;
				if(notUpdate) {
					ChannelHelper.fetchCachedChannels(requestTag, result);
					result.cached = true;
					return;
				}
				// The new time is stored before parsing, so even if parsing fails later the next
				// request will report this time as current.
				AudioSettingsPreferences.getInstance().setRadioDataUpdateTime(newUpdateTime);
				(new ClassListCacheWriter(jsonStr.getBytes(), jsonStr, true)).run(); // 直接在当前线程写入缓存
			}
			// 解析歌曲时会被替换为频道的来源，之后的分类和频道沿用该值
			String source = requestTag;
			
			/* 解析过程 */
			result.classTotal = data.getInt("class_total");
			// A missing class_total (read just above with getInt) throws into the outer catch; an
			// empty class_list returns with channels and classes left as they were.
			JSONArray classList = data.optJSONArray("class_list");
			if (classList == null || classList.length() == 0) {
				return;
			}
			// Fresh lists replace earlier ones, but classMap is not cleared; entries are
			// overwritten by class id.
			result.channels = new ArrayList<Channel>();
			result.classes = new ArrayList<RadioChannel>();
			
			int classCount = classList.length();
			for (int i = 0; i < classCount; ++i) {
				/* 频道类目 */
				ArrayList<RadioChannel> innerClasses = new ArrayList<RadioChannel>();
				ArrayList<Channel> innerChannels = new ArrayList<Channel>();
				JSONObject classItem = classList.optJSONObject(i);
				// A non-object entry ends the whole parse, keeping the categories already added.
				if (classItem == null) {
					return;
				}
				RadioChannel rfm = new RadioChannel();
				// 字段解析出错时跳过整个分类
				try {
					rfm.setSource(source);// 数据来源
					rfm.setClassId(classItem.getInt("classid"));// class id
					rfm.setClassName(classItem.getString("classname"));// class名称
					rfm.setClassCount(classItem.getInt("class_count"));
					
					ChannelClassInfo classInfo = new ChannelClassInfo();
					classInfo.classCount = rfm.getClassCount();
					classInfo.page = 1;
					classInfo.loading = false;
					// The map entry is added before the channel list is checked, so it stays even
					// when the category is later skipped or fails.
					result.classMap.put(rfm.getClassId(), classInfo);
					
					/* 频道 */
					JSONArray channelList = classItem.optJSONArray("fmlist");
					// Such a category keeps its classMap entry but is left out of classes and
					// channels.
					if (channelList == null || channelList.length() == 0) {
						continue;
					}
					rfm.setChannelCount(channelList.length());
					innerClasses.add(rfm);
					
					/* Channel */
					Channel fmClass = RadioListPresenter.createChannel(rfm.getClassName(), 0, rfm.getClassId());
					// The category itself becomes a header Channel placed before its channels; it
					// counts as a main channel when its parent id is null or "0".
					if (fmClass.getParentId() == null || "0".equals(fmClass.getParentId())) {
						fmClass.setMainChannel(true);
					}
					innerChannels.add(fmClass);
					// For the category named "运动", an extra channel with id 0 and sort index 0 is
					// inserted right after the header.
					if("运动".equals(rfm.getClassName())){
						// 运动分类内添加"跑步电台"
						Channel channel = new Channel();
						channel.setChannelId(0);
						channel.setClassId(rfm.getClassId());
						channel.setChannelName("跑步电台");
						channel.setClassName("跑步电台");
						channel.setSortIndex(0);
						if (channel.getParentId() == null || "0".equals(channel.getParentId())) {
							channel.setMainChannel(true);
						}
						innerChannels.add(channel);
					}
					
					// Counts top-level channels (parent null or "0"); from the 10th on, every
					// channel, child ones included, gets fold state 1. Example: with 12 top-level
					// channels the 10th, 11th and 12th are folded.
					int firstCount = 0;
					int channelCount = channelList.length();
					for (int j = 0; j < channelCount; ++j) {
						/* fm */
						JSONObject channelItem = channelList.optJSONObject(j);
						// If the entry is not an object, channelItem is null and the resulting
						// exception skips the whole category.
						JSONArray songList = channelItem.optJSONArray("songlist");
						Channel fm = new Channel();
						// A field failure marks the channel status 0 but still adds it, keeping
						// the fields set before the failure.
						try {
							fm.setSource(source);// 来源
							fm.setClassId(rfm.getClassId());// class_id
							fm.setChannelId(channelItem.getInt("fmid"));
							fm.setChannelName(channelItem.getString("fmname"));
							fm.setClassName(rfm.getClassName());
							fm.setFmType(channelItem.getInt("fmtype"));
							fm.setImageUrl(channelItem.getString("imgurl"));
							fm.setBannerUrl(channelItem.getString("banner"));
							fm.setAddTime(channelItem.getString("addtime"));// 发布时间
							fm.setParentId(channelItem.optString("parentId", "0"));
						} catch (Exception e) {
							fm.setStatus(0);
						}
						if (fm.getParentId() == null || "0".equals(fm.getParentId())) {
							firstCount++;
						}
						if (firstCount >= 10) {
							fm.setFoldState(1);
						}
						
						/* song */
						if (songList != null) {
							int songCount = songList.length();
							for (int k = 0; k < songCount; ++k) {
								// Falls back to "未知来源" when getSourceName throws.
								source = "未知来源";
								try {
									source = fm.getSourceName();
								} catch (Exception e) {
								}
								KGSong song = new KGSong(source);
								song.setSourceCode("10");
								// The name, hash, size, ext, time and bitrate fields are required:
								// a missing one throws out to the category-level catch and drops
								// that entire category.
								JSONObject songItem = songList.getJSONObject(k);
								song.setSongType(1);
								
								SongNameInfo sni = SongTitleParser.parseBracketTitle(StringUtils.formatText(songItem.getString("name")));
								song.setDisplayName(sni.getTitle());
								song.setSubTitle(sni.getBracketText());
								
								// Hashes are lowercased, and an empty value or "none" is stored as
								// "".
								String fileHash = songItem.getString("hash").toLowerCase();
								if (!TextUtils.isEmpty(fileHash) && !fileHash.equals("none")) {
									song.setHash(fileHash);
								} else {
									song.setHash("");
								}

								// The bitrate read below is later overwritten with
								// DisplayUtils.getDefaultBitrate().
								song.setDefaultBitrate(300);
								song.setFileSize((long) songItem.getInt("size"));// 该歌曲的音频文件大小
								song.setExtName(songItem.getString("ext"));
								song.setDuration((long) songItem.getInt("time"));
								song.setBitrate(songItem.getInt("bitrate"));
								
								// 320码率的hash和filesize
								try {
									// Each optional variant has its own try, so a missing key
									// skips only that variant.
									fileHash = songItem.getString("320hash").toLowerCase();
									if (!TextUtils.isEmpty(fileHash) && !fileHash.equals("none")) {
										song.setHash320(fileHash);
									} else {
										song.setHash320("");
									}
									song.setSize320(songItem.getInt("320size"));
								} catch (Exception e) {
								}
								// m4ahash m4a文件的hash值和filesize
								try {
									fileHash = songItem.getString("m4ahash").toLowerCase();
									if (!TextUtils.isEmpty(fileHash) && !fileHash.equals("none")) {
										song.setM4aHash(fileHash);
									} else {
										song.setM4aHash("");
									}
									song.setM4aSize(songItem.getInt("m4asize"));
								} catch (Exception e) {
								}
								// hash_ape ape文件的hash值和filesize
								try {
									fileHash = songItem.getString("hash_ape").toLowerCase();
									if (!TextUtils.isEmpty(fileHash) && !fileHash.equals("none")) {
										song.setLosslessHash(fileHash);
									} else {
										song.setLosslessHash("");
									}
									song.setLosslessSize((long) songItem.getInt("size_ape"));
								} catch (Exception e) {
								}
								// hash_flac flac文件的hash值和filesize
								try {
									// Runs after the APE block and overwrites its lossless hash
									// and size when hashflac exists; if hashflac is missing,
									// getString throws before any write and the APE values remain.
									fileHash = songItem.getString("hashflac").toLowerCase();
									if (!TextUtils.isEmpty(fileHash) && !fileHash.equals("none")) {
										song.setLosslessHash(fileHash);
									} else {
										song.setLosslessHash("");
									}
									song.setLosslessSize((long) songItem.optInt("filesize_flac"));
								} catch (Exception e) {
								}
								// 高品、超品的 filehash and file size
								song.setHighHash(songItem.optString("hash_high"));
								song.setHighSize((long) songItem.optInt("filesize_high"));
								
								song.setSuperHash(songItem.optString("hash_super"));
								song.setSuperSize((long) songItem.optInt("filesize_super"));
								
								// Picks the highest quality present (optString yields "" for
								// missing keys). Example: hash_high set and hash_super empty gives
								// level 3; only a 320 hash gives 2.
								if (!TextUtils.isEmpty(song.getSuperHash())) {
									song.setQualityLevel(4);
								} else if (!TextUtils.isEmpty(song.getHighHash())) {
									song.setQualityLevel(3);
								} else if (!TextUtils.isEmpty(song.getHash320())) {
									song.setQualityLevel(2);
								} else {
									song.setQualityLevel(1);
								}
								
								try {
									song.setMvHash(songItem.getString("mvhash").toLowerCase());
								} catch (Exception e) {
								}
								try {
									song.setVipFlag(songItem.getInt("vip"));
								} catch (Exception e) {
								}
								// 歌曲的图片url
								try {
									song.setImageUrl(songItem.getString("pic"));
								} catch (Exception e) {
								}
								
								song.setAlbumId(songItem.optString("album_id"));
								MusicTransParamUtils.applyTransParam(songItem, song);
								// 歌曲权限信息
								song.setPrivileges(songItem.optInt("privilege"), songItem.optInt("privilege_128"), songItem.optInt("privilege_320"));
								song.setFailProcess(songItem.optInt("fail_process"));
								// 歌曲付费类型
								song.setPayType(songItem.optInt("pay_type"));

								// Defaults to -1 when old_cpy is missing.
								song.setOldCpy(songItem.optInt("old_cpy", -1));
								song.setType(songItem.optString("type"));
								song.setBitrate(DisplayUtils.getDefaultBitrate());
								song.setAlbumAudioId(songItem.optLong("album_audio_id", 0));
								
								// A song is unavailable when its trans param is blocked or its
								// privilege is below 2. The flag is stored on the channel, so the
								// last song processed decides it, and a channel with no songs
								// never has it set.
								boolean isAvail = !MusicTransParamUtils.isTransParamBlocked(songItem, song.getTransParam());
								if (song.getPrivilege() < 2) {
									isAvail = false;
								}
								fm.setAvailable(isAvail);
								
								fm.getSongs().add(song);
							}
						}
						
						if (fm.getParentId() == null || "0".equals(fm.getParentId())) {
							fm.setMainChannel(true);
						}
						innerChannels.add(fm);
					}
					
					// A category's channels are added only after all of them parse, header first,
					// then any inserted channel, then the channels in response order.
					result.channels.addAll(innerChannels);// 将装有Channel的集合加入结果集合
					result.classes.addAll(innerClasses);
				} catch (Exception e) {
					if (DebugLog.isDebug)
						DebugLog.logError("电台分类数据字段解析错误" + e.toString());
				}
			}
		} catch (JSONException e) {
			// Missing status or class_total lands here, leaving any partly filled result in place.
			if (DebugLog.isDebug)
				DebugLog.logError("电台分类解析错误" + e.toString());
		}
	}

	/** 缓存新的分类列表 */
	public static class ClassListCacheWriter implements Runnable {

		/**
		 * The raw bytes are what gets written; the JSON string is used for the status check and
		 * for comparing with the file.
		 */
		private byte[] rawData;
		private String json;
		private boolean writeCache;

		public ClassListCacheWriter(byte[] rawData, String json,
				boolean writeCache) {
			this.rawData = rawData;
			this.json = json;
			this.writeCache = writeCache;
		}

		@Override
		public void run() {

			// Locks on ChannelClassLoader.ChannelClassCacheWriter's class, so writes are
			// serialized with any code that locks on that same class object.
			synchronized (ChannelClassLoader.ChannelClassCacheWriter.class) {
				if (writeCache && !TextUtils.isEmpty(json)) {
					// If the JSON cannot be parsed, status stays 0 and nothing is written; a
					// nonzero status other than 1 does not return but is also not written.
					int status = 0;
					try {
						JSONObject jo = new JSONObject(json);
						status = jo.getInt("status");
						if (status == 0) {
							return;
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if (status == 1) {// 状态正确才写入缓存文件
						try {
							FileUtils.checkFile(CommonConstants.RADIO_CLASS_CACHE_FILE, 1);
							byte[] cacheStream = FileUtils.readBytes(CommonConstants.RADIO_CLASS_CACHE_FILE);
							String cacheJson = new String(cacheStream,"UTF-8");
							// Rewrites the file only when its UTF-8 content differs from the new
							// JSON, which skips identical rewrites.
							if (!json.equals(cacheJson)) {
								FileUtils.writeBytes(CommonConstants.RADIO_CLASS_CACHE_FILE, rawData);
								if (DebugLog.isDebug)
									DebugLog.log("电台分类数据写入缓存");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return;
			}
		}

	}
	
	/**
	 * Non-static inner class; responseString is inherited from AbsResponseCallback and holds the
	 * raw response body.
	 */
	private class ClassListCallback extends AbsResponseCallback<ChannelClassResult> {
	    private final String source;
		private long updateTime;
		private boolean compare;
		private boolean needCache;
		
		public ClassListCallback(final String source, long updateTime,
				boolean compare, boolean needCache) {
			this.source = source;
			this.updateTime = updateTime;
			this.compare = compare;
			this.needCache = needCache;
		}
		@SuppressLint("DefaultLocale")
		@Override
		public void getResponseData(ChannelClassResult data) {
		    String source = this.source;
			// compare with needCache only caches; compare alone hands the response to
			// StreamChannelMatcher; without compare the response is fully parsed.
			if (compare) {
				if (needCache) {
					cacheChannelClasses(responseString, data, updateTime);
				} else {
					StreamChannelMatcher compMgr = StreamChannelMatcher.createDefault(responseString, source);
					compMgr.matchChannels(data, true, updateTime);
				}
				return;
			}
			parseChannelClasses(
					responseString, data, source, true, updateTime);
		}
	}

	private class ChannelClassRequestPackage extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_FM_URL_CLASS_FM_SONG;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getUrl() {
			// Supplies no direct URL; the request is identified by the config key above.
			return null;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// Stays null if encoding fails, so the request is sent with no body entity.
			HttpEntity entity = null;
			try {
				// params is the map set through setParams before the request is executed.
				String accJson = RequestBodyEncoder.encode(params);
				entity = new StringEntity(accJson, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (DebugLog.isDebug)
					DebugLog.logWarning("BLUE", "JsonRequestPackage getPostRequestEntity error");
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public String getRequestModuleName() {
			return "RadioGetChannelClassList";
		}
	}


}
