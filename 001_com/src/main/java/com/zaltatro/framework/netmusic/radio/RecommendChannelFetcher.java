/*
 * Fetches the list of recommended radio channels with one signed POST request, parses it into
 * Channel objects that each carry their recommended songs, and caches the raw reply on disk.
 * fetchChannels sets the shared useCache flag and runs RequestExecutor2 with
 * RecommendChannelsCallback as both response callback and network listener. It passes the
 * NetworkResponse back through the caller's array. When the body arrives, the callback decodes it
 * and hands a CacheWriteTask to TaskExecutor. After execute returns, the stored text goes through
 * the static parseChannels, and an empty parse gives null rather than an empty list.
 */
package com.zaltatro.framework.netmusic.radio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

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
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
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
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendChannelFetcher {
    /**
     * Set when the request starts; responseTime is set on a 200 or 206 code, so the pair brackets
     * the wait for the server.
     */
    private long requestStartTime;
    private long responseTime;
    /**
     * Set from isForceUpdate on every fetchChannels call. CacheWriteTask copies it when it is
     * created, so a later call does not change an already queued write.
     */
    private boolean useCache = false;
    private final Context context;
    /**
     * Sent as rcmdsongcount in every request; being static, it is shared by all instances.
     */
    private static int recommendSongCount = 1;

    /**
     * Writes the raw response to the local cache when it differs from the cached copy.
     */
    class CacheWriteTask implements Runnable {
        private byte[] data;
        private String json;
        private final boolean useCache = RecommendChannelFetcher.this.useCache;

        public CacheWriteTask(byte[] data, String json) {
            this.data = data;
            this.json = json;
        }

        /**
         * Only replies with status 1 are cached: status 0 returns early and any other status
         * writes nothing. Read or write errors are printed and leave the cache as it was.
         */
        public void run() {
            if (this.useCache && !TextUtils.isEmpty(this.json)) {
                try {
                    JSONObject jsonObject = new JSONObject(this.json);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        return;
                    }
                    if (status == 1) {
                        // Ensures the cache file exists before the read below, so the first
                        // comparison has a file to read.
                        FileUtils.createFile(CommonConstants.HOT_RADIO_CACHE_PATH, 1);
                        String result = new String(FileUtils.readBytes(CommonConstants.HOT_RADIO_CACHE_PATH), "UTF-8");
                        // The cached bytes are decoded as UTF-8, the same way responseString was
                        // built, so an unchanged response compares equal and no rewrite happens.
                        if (!this.json.equals(result)) {
                            // Writes the original bytes, not the decoded string, so the file holds
                            // exactly what the server sent.
                            FileUtils.writeBytes(CommonConstants.HOT_RADIO_CACHE_PATH, this.data);
                            if (DebugLog.isDebug) {
                                DebugLog.logDebugMessage("热门电台数据写入缓存");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * The source label given here is passed to parseChannels, where it becomes the parsed
     * channels' source.
     */
    class RecommendChannelsCallback extends AbsResponseCallback<ArrayList<Channel>> implements NetworkListener {
        private final String source;

        public RecommendChannelsCallback(String source) {
            this.source = source;
        }

        @SuppressLint({"DefaultLocale"})
        public void getResponseData(ArrayList<Channel> channels) {
            // When no body arrived, responseString stays empty and parseChannels adds nothing.
            RecommendChannelFetcher.parseChannels(this.responseString, channels, this.source);
        }

        /**
         * A null or empty body leaves responseString unset and queues no cache write.
         */
        public void setResponseData(byte[] data) {
            if (data != null && data.length > 0) {
                try {
                    this.responseString = new String(data, "UTF-8");
                    // The disk check and write are handed to TaskExecutor instead of running
                    // inside this callback.
                    TaskExecutor.getInstance().execute(new CacheWriteTask(data, this.responseString));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        public void onRequestStart() {
            RecommendChannelFetcher.this.requestStartTime = System.currentTimeMillis();
        }

        public void onConnectSuccess() {
        }

        /**
         * Only 200 and 206 record responseTime; other codes leave the previous value.
         */
        public void onResponseCode(int type) {
            if (type == 200 || type == 206) {
                RecommendChannelFetcher.this.responseTime = System.currentTimeMillis();
            }
        }

        public void onReadStart() {
        }

        public void onRequestEnd() {
        }
    }

    class RecommendRequest extends ProtocolRequest {
        RecommendRequest() {
        }

        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_RADIOMODULE_URL_RCMDLIST;
        }

        public String getRequestType() {
            return "POST";
        }

        public String getRequestModuleName() {
            return "RadioGetRecommend";
        }

        public String getUrl() {
            return null;
        }

        /**
         * Builds the same signed fields as the channel song request, but with no channel list:
         * song count, level 0 and area code instead. A JSONException partway leaves a partial body
         * that is still sent; an unsupported encoding returns null.
         */
        public HttpEntity getPostRequestEntity() {
            JSONObject rootObject = new JSONObject();
            try {
                String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
                String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
                String clientver = String.valueOf(DisplayUtils.getVersionCode(RecommendChannelFetcher.this.context));
                String mid = StringUtils.toMid(DisplayUtils.getDeviceId(RecommendChannelFetcher.this.context));
                Time time = new Time();
                time.setToNow();
                // Client time here is milliseconds from Time.toMillis, while the channel song
                // request sends seconds. One string feeds both the signature and the body.
                String clienttime = String.valueOf(time.toMillis(false));
                // Request signature over appid, appkey, client version and client time
                String key = new Md5Helper().getMd5(appid + appkey + clientver + clienttime);
                rootObject.put("appid", appid);
                rootObject.put("clientver", clientver);
                rootObject.put("mid", mid);
                rootObject.put("clienttime", clienttime);
                rootObject.put("key", key);
                rootObject.put("rcmdsongcount", RecommendChannelFetcher.recommendSongCount);
                rootObject.put("level", 0);
                rootObject.put("area_code", UserVipHelper.getAreaCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = rootObject.toString();
            StringEntity entity = null;
            try {
                entity = new StringEntity(jsonStr, "UTF-8");
                entity.setContentType("application/json");
            } catch (UnsupportedEncodingException e2) {
                if (DebugLog.isDebug) {
                    DebugLog.logWarning("BLUE", "JsonRequestPackage getPostRequestEntity error");
                }
                e2.printStackTrace();
            }
            return entity;
        }
    }

    public RecommendChannelFetcher(Context context) {
        this.context = context;
    }

    /**
     * response must have at least one slot: slot 0 receives the executor's response after both a
     * normal and a failed execute, and a null or zero-length array throws there.
     */
    public ArrayList<Channel> fetchChannels(boolean isForceUpdate, String source, NetworkResponse[] response) {
        // Set before the callback exists, so the CacheWriteTask built when the body arrives copies
        // this call's flag.
        this.useCache = isForceUpdate;
        Long currentTime = Long.valueOf(System.currentTimeMillis());
        ProtocolRequest request = new RecommendRequest();
        ResponseCallback callback = new RecommendChannelsCallback(source);
        ArrayList<Channel> channels = new ArrayList();
        RequestExecutor2 executor = RequestExecutor2.create();
        executor.setNetworkListener((RecommendChannelsCallback) callback);
        try {
            executor.execute(request, callback);
        } catch (Exception e) {
            // The error is reported and swallowed. Parsing still runs on whatever responseString
            // holds, which yields no channels if no body arrived.
            RadioStatistics.getInstance().reportError(2, ErrorClassifier.classify(e));
        }
        response[0] = executor.getResponse();
        // The elapsed time covers only the network call and is logged only in debug builds.
        Long currentTime2 = Long.valueOf(System.currentTimeMillis());
        if (DebugLog.isDebug) {
            DebugLog.logDebug("radio_rec", "rec net time :" + (currentTime2.longValue() - currentTime.longValue()));
        }
        callback.getResponseData(channels);
        // Null means no channel was parsed, whether from a failed request, a status of 0 or an
        // unreadable body.
        return channels.size() > 0 ? channels : null;
    }

    /**
     * Appends to arrayList: a null or empty json adds nothing, and a status of 0 reports
     * error_code, or 0 when it is absent, then adds nothing. A JSONException in the outer
     * structure or in a song's required field ends the whole parse. Channels already appended are
     * kept, but the one being filled is lost.
     */
    public static void parseChannels(String json, ArrayList<Channel> arrayList, String source) {
        if (!TextUtils.isEmpty(json)) {
            int recommendIndex;
            int recommendCount;
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getInt("status") == 0) {
                    RadioStatistics.getInstance().reportError(2, jsonObject.optInt("error_code"));
                    return;
                }
                JSONArray judata = jsonObject.getJSONArray("data");
                int count = judata.length();
                // channelSource starts as the given source and is reassigned in the song loop to
                // the channel's own source, which then carries into the next channel's setSource.
                String channelSource = source;
                int i = 0;
                while (i < count) {
                    JSONArray jarray = null;
                    JSONObject jobj;
                    // An entry that is not an object or lacks rcmdlist is skipped entirely and the
                    // loop moves on.
                    try {
                        jobj = judata.getJSONObject(i);
                        if (jobj != null) {
                            jarray = jobj.getJSONArray("rcmdlist");
                        }
                    } catch (JSONException e) {
                        if (DebugLog.isDebug) {
                            DebugLog.logError("电台分类解释错误---" + e.toString());
                        }
                        i++;
                        continue;
                    }
                    Channel songsList = new Channel();
                    // All channel fields share one try. The first missing required key skips the
                    // rest, including channel type 2, and sets description to 0; the channel is
                    // still kept with the fields set before it.
                    try {
                        songsList.setSource(channelSource);
                        songsList.setFmId(jobj.getInt("fmid"));
                        songsList.setFmName(jobj.getString("fmname"));
                        songsList.setClassId(jobj.getInt("classid"));
                        songsList.setClassName(jobj.getString("classname"));
                        songsList.setFmType(jobj.getInt("fmtype"));
                        songsList.setImgUrl(jobj.getString("imgurl"));
                        songsList.setHeat(jobj.getInt("heat"));
                        songsList.setBanner(jobj.getString("banner"));
                        songsList.setIsNew(jobj.getString("isnew"));
                        songsList.setAddTime(jobj.getString("addtime"));
                        songsList.setParentId(jobj.optString("parentId", "0"));
                        songsList.setPosition(jobj.getInt("position"));
                        // offset must be numeric in the reply; it is stored as its decimal string,
                        // so 15 becomes the text 15.
                        songsList.setOffset(String.valueOf(jobj.getInt("offset")));
                        songsList.setChannelType(2);
                        songsList.setDescription(jobj.optInt("description"));
                    } catch (Exception e2) {
                        songsList.setDescription(0);
                    }
                    // Unlike ChannelSongsFetcher, no quality filter is applied here; every song
                    // that parses is kept.
                    if (jarray != null) {
                        recommendCount = jarray.length();
                        if (recommendCount > 0) {
                            for (recommendIndex = 0; recommendIndex < recommendCount; recommendIndex++) {
                                channelSource = "未知来源";
                                try {
                                    channelSource = songsList.getSource();
                                } catch (Exception e3) {
                                }
                                KGSong song = new KGSong(channelSource);
                                song.setSourceCode("10");
                                // name, hash, size, ext, time and bitrate are required; a missing
                                // one throws out of this loop to the outer catch.
                                JSONObject songJson = jarray.getJSONObject(recommendIndex);
                                song.setSongType(1);
                                SongNameInfo songNameInfo = SongTitleParser.parseBracketTitle(StringUtils.filterSongName(songJson.getString("name")));
                                song.setSingerName(songNameInfo.getSingerName());
                                song.setSongName(songNameInfo.getSongName());
                                String hash = songJson.getString("hash").toLowerCase();
                                if (TextUtils.isEmpty(hash) || hash.equals("none")) {
                                    song.setHash("");
                                } else {
                                    song.setHash(hash);
                                }
                                song.setQualityType(300);
                                song.setSize((long) songJson.getInt("size"));
                                song.setExtName(songJson.getString("ext"));
                                song.setDuration((long) songJson.getInt("time"));
                                song.setBitrate(songJson.getInt("bitrate"));
                                song.setFailProcess(songJson.optInt("fail_process"));
                                song.setPayType(songJson.optInt("pay_type"));
                                // old_cpy defaults to -1 when absent, while fail_process and
                                // pay_type default to 0.
                                song.setOldCopyright(songJson.optInt("old_cpy", -1));
                                song.setType(songJson.optString("type"));
                                song.setNetType(DisplayUtils.getNetworkTypeValue(com.zaltatro.common.app.KGCommonApplication.getContext()));
                                try {
                                    hash = songJson.getString("320hash").toLowerCase();
                                    if (TextUtils.isEmpty(hash) || hash.equals("none")) {
                                        song.setHqHash("");
                                    } else {
                                        song.setHqHash(hash);
                                    }
                                    song.setHqFileSize(songJson.getInt("320size"));
                                } catch (Exception e4) {
                                }
                                try {
                                    hash = songJson.getString("m4ahash").toLowerCase();
                                    if (TextUtils.isEmpty(hash) || hash.equals("none")) {
                                        song.setM4aHash("");
                                    } else {
                                        song.setM4aHash(hash);
                                    }
                                    song.setM4aSize(songJson.getInt("m4asize"));
                                } catch (Exception e5) {
                                }
                                // Only the ape variant is read, with its size under size_ape; this
                                // parse reads no flac, high or super hash.
                                try {
                                    hash = songJson.getString("hash_ape").toLowerCase();
                                    if (TextUtils.isEmpty(hash) || hash.equals("none")) {
                                        song.setSqHash("");
                                    } else {
                                        song.setSqHash(hash);
                                    }
                                    song.setSqFileSize((long) songJson.getInt("size_ape"));
                                } catch (Exception e6) {
                                }
                                try {
                                    hash = songJson.getString("mvhash").toLowerCase();
                                    song.setMvHash(hash);
                                } catch (Exception e7) {
                                }
                                try {
                                    int vip_flag = songJson.getInt("vip");
                                    song.setVip(vip_flag);
                                } catch (Exception e8) {
                                }
                                try {
                                    String imgUrl = songJson.getString("pic");
                                    song.setImageUrl(imgUrl);
                                } catch (Exception e9) {
                                }
                                song.setAlbumId(songJson.optString("album_id"));
                                song.setAlbumAudioId(songJson.optLong("album_audio_id", 0));
                                song.setPrivileges(songJson.optInt("privilege"), songJson.optInt("privilege_128"), songJson.optInt("privilege_320"));
                                MusicTransParamUtils.applyTransParam(songJson, song);
                                // The song list is created on the first song, so a channel with an
                                // empty rcmdlist gets no list set here.
                                if (songsList.getSongs() == null) {
                                    songsList.setSongs(new ArrayList());
                                }
                                songsList.getSongs().add(song);
                            }
                        }
                    }
                    // Added even when its fields were only partly filled above.
                    arrayList.add(songsList);
                    i++;
                }
            } catch (JSONException e10) {
                if (DebugLog.isDebug) {
                    DebugLog.logError("电台分类解释错误---" + e10.toString());
                }
            }
        }
    }
}
