/*
 * Requests one page of radio channels for a class and fm type, and parses each channel together
 * with its embedded song list. fetch stores its arguments in instance fields that
 * ChannelListRequest uses for the POST body and ChannelListCallback uses for parsing, so one
 * loader should not run overlapping fetches. The callback also acts as a NetworkListener that
 * records request timing, and when caching is on it hands the raw reply to ChannelListCacheWriter
 * on the TaskExecutor. parseChannels is static, so callers can also run it directly on a JSON
 * string.
 */
package com.zaltatro.framework.netmusic.radio;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.netmusic.radio.statistics.RadioStatistics;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioChannelLoader
{
	/**
	 * Sent as "songcount" in every request body.
	 */
	private static int songCount = 1;
	/**
	 * Sent as "pagesize"; every loader instance uses the same value.
	 */
	private static int pageSize = 30;
	
	private int classId;
	private int fmType;
	/**
	 * Sent as the requested page and also passed to parseChannels as the page index stamped on
	 * channels.
	 */
	private int page;
	
	private boolean cacheEnabled = false;
	/**
	 * Set by the callback when the request starts.
	 */
	private long lastRequestStart;
	/**
	 * Updated only when the response code is 200 or 206.
	 */
	private long lastResponseTime;
	
	private final Context context;

	public RadioChannelLoader(Context context) {
		this.context = context;
	}

    /**
     * The holder that parseChannels fills: the channels in reply order plus the class_count value
     * from the server.
     */
    public static class ChannelListResult
    {
		public ArrayList<Channel> channels = new ArrayList<Channel>();
		public int classCount;
	}

    public ChannelListResult fetch(String source, int classId, int fmType, int page)
	{
        // Same as the five-argument fetch with the disk cache turned off.
        return fetch(source, classId, fmType, page, false);
	}

	public ChannelListResult fetch(String source, int classId, int fmType, int page, boolean cacheEnabled) {
        this.classId = classId;
        this.fmType = fmType;
        this.page = page;
		this.cacheEnabled = cacheEnabled;

        ChannelListRequest request = new ChannelListRequest();
        ChannelListCallback callback = new ChannelListCallback(source);
        ChannelListResult result = new ChannelListResult();

        RequestExecutor2 executor = RequestExecutor2.create();
        executor.setNetworkListener(callback);
        try {
            executor.execute(request, callback);
        } catch (Exception e) {
            // Request failures are reported to RadioStatistics with type 3 and a classified error,
            // and then parsing still runs on whatever body was received.
            RadioStatistics.getInstance().reportError(3, ErrorClassifier.classify(e));
        }

        callback.getResponseData(result);
        // Returns null unless at least one channel was parsed and class_count is positive; a reply
        // with channels but class_count 0 still yields null.
        return result.channels != null && result.channels.size() > 0
                && result.classCount > 0 ? result : null;
    }
	
	/**
	 * Appends parsed channels to result.channels and sets result.classCount; an empty string, a
	 * status-0 reply or a top-level JSON error leaves the result with whatever was set before the
	 * failure.
	 */
	public static void
    parseChannels(ChannelListResult result, String jsonString, int requestPage, String source)
	{
		if(TextUtils.isEmpty(jsonString)){
			return;
		}
		
		try
		{
			JSONObject json = new JSONObject(jsonString);
			int status = json.getInt("status");
			// A status-0 reply is reported with its error_code, where optInt gives 0 if it is
			// absent, and nothing is parsed.
			if (status == 0)
			{
				int errCode = json.optInt("error_code");
				RadioStatistics.getInstance().reportError(3, errCode);	
				return;
			}
			// Read before the data array, so a reply that fails on "data" still leaves classCount
			// set.
			result.classCount = json.getInt("class_count");

			JSONArray array = json.getJSONArray("data");
			
			int blankCount = 0;
			
			int size = array.length();

			for (int i = 0; i < size; i++)
			{
				JSONObject item = null;
				JSONArray songs = null;
				try
				{
					item = array.getJSONObject(i);
					if (item  != null)
					{
						// A channel without a "songlist" array is logged and skipped entirely; it
						// is not added to the result.
						songs = item.getJSONArray("songlist");
					}
				}catch(JSONException e){
					if(DebugLog.enabled){
						DebugLog.error("电台解析错误---" + e.toString());
					}
					continue;
				}
											
				Channel channel = new Channel();

				// Fields are set in order; on the first failure the rest stay unset, the
				// description is forced to 0, and the channel is still added. Because the offset
				// is set last, any earlier failure leaves it null.
				try {
					channel.setSourceTag(source);
					channel.setFmid(item.getInt("fmid"));
					channel.setFmName(item.getString("fmname"));
					channel.setClassId(item.getInt("classid"));
					channel.setClassName(item.getString("classname"));
					channel.setFmType(item.getInt("fmtype"));
					channel.setImgUrl(item.getString("imgurl"));
					channel.setHeat(item.getInt("heat"));
					channel.setBanner(item.getString("banner"));
					channel.setIsNew(item.getString("isnew"));
					channel.setAddTime(item.getString("addtime"));
					channel.setParentId(item.optString("parentId", "0"));
					channel.setDescription(item.getInt("description"));
					channel.setOffset(String.valueOf(item.getInt("offset")));
				} catch (Exception e) {
					channel.setDescription(0);
				}

				// The count is cumulative across the page; a channel with a null or "0" offset
				// counts as blank.
				if (channel.getOffset() == null || "0".equals(channel.getOffset()))
				{
					blankCount++;
				}

				// From the tenth blank channel onward, every channel gets the page index,
				// including non-blank ones: if items 0–9 all have offset "0", item 9 and all later
				// items are stamped.
				if (blankCount >= 10)
				{
					channel.setPageIndex(requestPage);
				}

				if (songs != null)
				{
					// This local shadows the static songCount that is sent in the request; here it
					// is just the length of the song array.
					int songCount = songs.length();
					if(songCount > 0){
						KGSong song = null;
						for(int j = 0; j < songCount; j++){
						    String sourceTag = "未知来源";
							try{
							    sourceTag = channel.getSourceTag();
							}catch(Exception e){
							}
							song = new KGSong(sourceTag);
							song.setSourceType("10");
							// A missing song object or a missing required field (name, hash, size,
							// ext, time, bitrate) throws out to the outer catch. That ends the
							// parse with the channels added so far and skips the pinning pass
							// below.
							JSONObject songJson = songs.getJSONObject(j);
							
							song.setCategory(1);

							// The normalized title is split into song and singer parts by
							// SongTitleParser.
							SongNameInfo info = SongTitleParser.parseBracketTitle(
								StringUtils.normalize(songJson.getString("name")));
							song.setSongName(info.getSongName());
							song.setSingerName(info.getSingerName());
							
							// The value is lower-cased before the check, so "NONE" is also stored
							// as an empty hash.
							String hash = songJson.getString("hash").toLowerCase();
							if(!TextUtils.isEmpty(hash) && !hash.equals("none")){
								song.setHash(hash);
							}else{
								song.setHash("");
							}
							song.setSongLevel(300);
							song.setFileSize(songJson.getInt("size"));
							song.setExt(songJson.getString("ext"));
							song.setDuration(songJson.getInt("time"));
							song.setBitrate(songJson.getInt("bitrate"));
							
							song.setFailProcess(songJson.optInt("fail_process"));
							song.setPayType(songJson.optInt("pay_type"));
							song.setOldCpy(songJson.optInt("old_cpy", -1));
							song.setType(songJson.optString("type"));
							song.setFolderPath(DisplayUtils.getDownloadDir(com.zaltatro.common.app.KGCommonApplication.getContext()));
							
							// The optional 320, m4a and ape variants are each parsed in their own
							// try. A missing hash leaves that variant unset, and a missing size
							// after a valid hash keeps the hash.
							try {
								String hashHigh = songJson.getString("320hash").toLowerCase();
								if(!TextUtils.isEmpty(hashHigh) && !hashHigh.equals("none")){
									song.setHash320(hashHigh);
								}else{
									song.setHash320("");
								}
								song.set320Size(songJson.getInt("320size"));
							} catch (Exception e) {
							}
							
							try {
								String hashM4a = songJson.getString("m4ahash").toLowerCase();
								if(!TextUtils.isEmpty(hashM4a) && !hashM4a.equals("none")){
									song.setM4aHash(hashM4a);
								}else{
									song.setM4aHash("");
								}
								song.setM4aSize(songJson.getInt("m4asize"));
							} catch (Exception e) {
							}
							
							try {
								String hashApe = songJson.getString("hash_ape").toLowerCase();
								if(!TextUtils.isEmpty(hashApe) && !hashApe.equals("none")){
									song.setApeHash(hashApe);
								}else{
									song.setApeHash("");
								}
								song.setApeSize(songJson.getInt("size_ape"));
							} catch (Exception e) {
							}
							
							//MV的hash
							try {
								String mvHash = songJson.getString("mvhash");
								song.setMvHash(mvHash.toLowerCase());
							} catch (Exception e) {
							}
							
							try{
							    song.setVip(songJson.getInt("vip"));
							}catch(Exception e){
							}
							
							try{
							    song.setPic(songJson.getString("pic"));
							}catch(Exception e){
		                    }

                            song.setAlbumId(songJson.optString("album_id"));
							
							// Extra transfer parameters are copied from the same song JSON by
							// MusicTransParamUtils.
							MusicTransParamUtils.applyTransParam(songJson, song);

                            song.setPrivileges(songJson.optInt("privilege"), songJson.optInt("privilege_128"), songJson.optInt("privilege_320"));
							
							channel.getSongs().add(song);
						}
					}
				}
				
				result.channels.add(channel);
			}
			
			// Every channel whose offset is null or "0" is marked pinned; this pass runs only if
			// the whole data array parsed without escaping to the catch.
			for (int i = result.channels.size() - 1; i >= 0; i--)
			{
				Channel ch = result.channels.get(i);
				if (ch.getOffset() == null || "0".equals(ch.getOffset()))
				{
					ch.setPinned(true);
				}
			}
			
		}catch(JSONException e){
			if(DebugLog.enabled){
				DebugLog.error("电台解析错误---" + e.toString());
			}
		}
	}
	
	class ChannelListRequest extends ProtocolRequest
    {

		@Override
		public String getRequestType()
		{
			return "POST";
		}

		@Override
		public ConfigKey getConfigKey()
		{
			return AppConfigKeys.LISTEN_FM_URL_SONGLISTFMCLASS;
		}

		@Override
		public String getRequestModuleName()
		{
			return "RadioGetNewChannel";
		}
		@Override
        public HttpEntity getPostRequestEntity()
        {
            JSONObject json = new JSONObject();
            try
            {
                String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
                String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
                
                // Same signing scheme as the class-list request: MD5 over appId, appKey, version
                // code and Unix seconds concatenated in that order.
                String clientVer = String.valueOf(DisplayUtils.getVersionCode(context));
                String mid = StringUtils.toMid(DisplayUtils.getDeviceId(context));
                String clientTime = String.valueOf(System.currentTimeMillis() / 1000);
                String keyStr = appId + appKey + clientVer + clientTime;
                Md5Helper md5Helper = new Md5Helper();
                String keyStr_md5 = md5Helper.getMd5(keyStr);

                json.put("appid", appId);
                json.put("clientver", clientVer);
                json.put("mid", mid);
                json.put("clienttime", clientTime);
                json.put("key", keyStr_md5);
                
                // The paging fields come from the values that fetch stored on this loader
                // instance.
                json.put("classid", classId);
                json.put("fmtype", fmType);
                json.put("songcount", songCount);
                json.put("pagesize", pageSize);
                json.put("page", page);
                json.put("platform", "android");
                json.put("level", 0);
                json.put("area_code", UserVipHelper.getAreaCode());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // 以字符串格式向服务器提交数据
            StringEntity entity = null;
            String str = json.toString();
            try
            {
                entity = new StringEntity(str, "UTF-8");
                // Unlike the class-list request, this body is explicitly labelled as JSON.
                entity.setContentType("application/json");
            } catch (UnsupportedEncodingException e)
            {
                if(DebugLog.enabled){
                    DebugLog.logTagged("BLUE", "JsonRequestPackage getPostRequestEntity error");
                }
                e.printStackTrace();
            }
            return entity;
        }	
	}
	
	class ChannelListCallback extends AbsResponseCallback<ChannelListResult> implements
            NetworkListener
    {
        private final String source;

        public ChannelListCallback(String source){
            this.source = source;
        }
	    
		@Override
		public void onConnectSuccess()
		{
		}
	
		@Override
		public void onRequestEnd()
		{
		}
	
		@Override
		public void onReadStart()
		{
		}
	
		@Override
		public void onRequestStart()
		{
            // The NetworkListener hooks only record timestamps; the other callbacks do nothing.
            lastRequestStart = System.currentTimeMillis();
		}
	
		@Override
		public void onResponseCode(int status)
		{
			// Error codes leave lastResponseTime at its previous value.
			if (status == HttpStatus.SC_OK
					|| status == HttpStatus.SC_PARTIAL_CONTENT)
			{
                lastResponseTime = System.currentTimeMillis();
			}
	
		}
	
		@Override
        public void getResponseData(ChannelListResult result)
	    {
            // Parses with the page and source of the current fetch, so it must run before the
            // loader's fields are reused.
            parseChannels(result, responseString, page, source);
	    }
		
		@Override
		public void setContent(byte[] data)
		{
			if(data == null || data.length <= 0){
				return;
			}
			try {
				responseString = new String(data, "UTF-8");
				// Caching happens off the calling thread through TaskExecutor, so the file may be
				// written after fetch has returned.
				if(cacheEnabled){
				    Runnable task = new ChannelListCacheWriter(data, responseString);
				    TaskExecutor.getInstance().execute(task);
				}
			} catch (UnsupportedEncodingException e) {
				
			}
		}
	}
	
	class ChannelListCacheWriter implements Runnable{
		private byte[] data;
		private String json;	
		public ChannelListCacheWriter(byte[] data, String json){
			this.data = data;
			this.json = json;
		}
		
		@Override
		public void run()
		{
			
			// An empty reply is never cached.
			if(!TextUtils.isEmpty(json)){
				int status = 0;
				try {
					status = new JSONObject(json).getInt("status");
					if(status == 0){
						return;
					}
					// Only status 1 is written; any other non-zero status falls through without
					// touching the file.
					if(status == 1){
						// Prepares the cache path with mode 1, unlike the class cache, which uses
						// mode 0.
						FileUtils.prepareFile(CommonConstants.CHANNEL_LIST_CACHE_PATH, 1);	
						byte[] cache = FileUtils.readBytes(CommonConstants.CHANNEL_LIST_CACHE_PATH);
						String cacheJson = new String(cache, "UTF-8");
						// Skips the write when the file already holds the same text, so repeated
						// identical replies do not rewrite the cache.
						if(!json.equals(cacheJson)){
							FileUtils.writeBytes(CommonConstants.CHANNEL_LIST_CACHE_PATH, data);
							if(DebugLog.enabled){
								DebugLog.info("电台分类数据写入缓存");
							}
						}
						if(DebugLog.enabled){
							DebugLog.info("电台频道Json缓存写入磁盘完毕");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
}
