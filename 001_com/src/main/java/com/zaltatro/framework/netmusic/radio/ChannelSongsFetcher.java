/*
 * Fetches songs for a batch of radio channels in one signed POST request and turns the reply into
 * one ChannelSongList per channel. fetchSongs stores the channels, song count and force flag in
 * fields, and SongsRequest reads those fields when it builds the body. It then runs
 * RequestExecutor2 with SongsCallback as both the response callback and the network listener.
 * After execute returns, the callback parses the text it holds into the result list. An empty
 * input, an exception or an empty result gives null, and the last two are reported through
 * LibraryErrorReporter. Because the inputs live in shared fields, overlapping fetchSongs calls on
 * one instance would overwrite each other's channels and count.
 */
package com.zaltatro.framework.netmusic.radio;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;
import com.zaltatro.framework.statistics.report.ErrorEventIds;
import com.zaltatro.framework.statistics.report.LibraryErrorReporter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSongsFetcher {
    /**
     * Set when the request starts; responseTime is set on a 200 or 206 code, so together they
     * bracket the wait for the server.
     */
    private long requestStartTime;
    private long responseTime;
    private final Context context;
    /**
     * Response of the last fetch whose execute call returned normally; a failed fetch leaves the
     * earlier value in place, and it is null before any fetch.
     */
    private NetworkResponse response;
    /**
     * Channels of the current fetch. SongsRequest sends them in this order, and the parser matches
     * reply entries to them by the same index to pick each song's source.
     */
    private ArrayList<Channel> channels;
    /**
     * Number of songs asked for per channel; every channel entry in the body sends it as size.
     */
    private int songCount;
    /**
     * When false, every channel is sent with an empty offset; change it through setUseOffset
     * before calling fetchSongs.
     */
    private boolean useOffset = false;
    private boolean forceRefresh = false;

    /**
     * Holds the raw reply text in responseString, which its base class fills, parses it on demand
     * and records response timing through the network listener hooks.
     */
    class SongsCallback extends AbsResponseCallback<ArrayList<ChannelSongList>> implements NetworkListener {
        public SongsCallback() {
        }

        public String getResponseText() {
            return this.responseString;
        }

        /**
         * Appends to datas rather than replacing it, so channels parsed before a failure stay in
         * the list; an empty reply adds nothing.
         */
        public void getResponseData(ArrayList<ChannelSongList> datas) {
            if (!TextUtils.isEmpty(this.responseString)) {
                try {
                    JSONObject jsonObj = new JSONObject(this.responseString);
                    // A status of 0 means the server refused the request and nothing is added; any
                    // other status is parsed.
                    if (jsonObj.getInt("status") != 0) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject curObj = jsonArray.getJSONObject(i);
                            ChannelSongList channelSongList = new ChannelSongList();
                            // The reply keys land under other names: fmid goes to type, fmtype to
                            // total and offset to source, so readers must use those getters.
                            channelSongList.setType(curObj.getInt("fmid"));
                            channelSongList.setTotal(curObj.getInt("fmtype"));
                            channelSongList.setSource(curObj.getString("offset"));
                            JSONArray jarray;
                            try {
                                jarray = new JSONArray(curObj.getString("songs"));
                            } catch (Exception e9) {
                                // Channels whose song list cannot be read are left out
                                continue;
                            }
                            // Shadows the songCount field; this is the number of songs the server
                            // returned for this channel. When it is 0, the list is still added
                            // with no songs set.
                            int songCount = jarray.length();
                            if (songCount > 0) {
                                ArrayList<KGSong> songs = new ArrayList();
                                for (int j = 0; j < songCount; j++) {
                                    String dataSource = "未知来源";
                                    try {
                                        // Reply entry i is taken to belong to requested channel i;
                                        // if the reply has more entries than were requested, the
                                        // lookup throws and the song keeps the fallback label.
                                        dataSource = ((Channel) ChannelSongsFetcher.this.channels.get(i)).getSource();
                                    } catch (Exception e) {
                                    }
                                    KGSong song = new KGSong(dataSource);
                                    song.setSourceCode("10");
                                    JSONObject songJson = jarray.getJSONObject(j);
                                    song.setSongType(1);
                                    // name, hash, size, ext, time and bitrate are read with
                                    // getString and getInt, so a song missing any of them throws a
                                    // JSONException that ends parsing of the whole reply, not just
                                    // this song.
                                    SongNameInfo songNameInfo = SongTitleParser.parseBracketTitle(StringUtils.filterSongName(songJson.getString("name")));
                                    song.setSingerName(songNameInfo.getSingerName());
                                    song.setSongName(songNameInfo.getSongName());
                                    // Hashes are lowercased and the literal none is stored as an
                                    // empty string, so later checks only need TextUtils.isEmpty.
                                    String info = songJson.getString("hash").toLowerCase();
                                    if (TextUtils.isEmpty(info) || info.equals("none")) {
                                        song.setHash("");
                                    } else {
                                        song.setHash(info);
                                    }
                                    song.setQualityType(300);
                                    song.setSize((long) songJson.getInt("size"));
                                    song.setExtName(songJson.getString("ext"));
                                    song.setDuration((long) songJson.getInt("time"));
                                    song.setBitrate(songJson.getInt("bitrate"));
                                    // Each optional quality variant sits in its own try block; a
                                    // missing key leaves that variant unset without dropping the
                                    // song.
                                    try {
                                        info = songJson.getString("320hash").toLowerCase();
                                        if (TextUtils.isEmpty(info) || info.equals("none")) {
                                            song.setHqHash("");
                                        } else {
                                            song.setHqHash(info);
                                        }
                                        song.setHqFileSize(songJson.getInt("320size"));
                                    } catch (Exception e2) {
                                    }
                                    try {
                                        info = songJson.getString("m4ahash").toLowerCase();
                                        if (TextUtils.isEmpty(info) || info.equals("none")) {
                                            song.setM4aHash("");
                                        } else {
                                            song.setM4aHash(info);
                                        }
                                        song.setM4aSize(songJson.getInt("m4asize"));
                                    } catch (Exception e3) {
                                    }
                                    try {
                                        info = songJson.getString("hash_ape").toLowerCase();
                                        if (TextUtils.isEmpty(info) || info.equals("none")) {
                                            song.setSqHash("");
                                        } else {
                                            song.setSqHash(info);
                                        }
                                        song.setSqFileSize((long) songJson.getInt("filesize_ape"));
                                    } catch (Exception e4) {
                                    }
                                    // A flac hash overrides the ape values set above. If hashflac
                                    // is missing, getString throws first and the ape values stay.
                                    // If it is none, the sq hash is cleared and the size becomes
                                    // filesize_flac, or 0 when that key is absent.
                                    try {
                                        info = songJson.getString("hashflac").toLowerCase();
                                        if (TextUtils.isEmpty(info) || info.equals("none")) {
                                            song.setSqHash("");
                                        } else {
                                            song.setSqHash(info);
                                        }
                                        song.setSqFileSize((long) songJson.optInt("filesize_flac"));
                                    } catch (Exception e5) {
                                    }
                                    song.setHighHash(songJson.optString("hash_high"));
                                    song.setHighFileSize((long) songJson.optInt("filesize_high"));
                                    song.setSuperHash(songJson.optString("hash_super"));
                                    song.setSuperFileSize((long) songJson.optInt("filesize_super"));
                                    // Highest available quality: super > high > 320 > standard
                                    if (!TextUtils.isEmpty(song.getSuperHash())) {
                                        song.setMaxQuality(4);
                                    } else if (!TextUtils.isEmpty(song.getHighHash())) {
                                        song.setMaxQuality(3);
                                    } else if (TextUtils.isEmpty(song.getHqHash())) {
                                        song.setMaxQuality(1);
                                    } else {
                                        song.setMaxQuality(2);
                                    }
                                    try {
                                        info = songJson.getString("mvhash").toLowerCase();
                                        song.setMvHash(info);
                                    } catch (Exception e6) {
                                    }
                                    try {
                                        // These three share one try, so a missing vip also leaves
                                        // trac and mvtype unset.
                                        song.setVip(songJson.getInt("vip"));
                                        song.setTrac(songJson.getInt("trac"));
                                        song.setMvType(songJson.getInt("mvtype"));
                                    } catch (Exception e7) {
                                    }
                                    try {
                                        info = songJson.getString("pic");
                                        song.setImageUrl(info);
                                    } catch (Exception e8) {
                                    }
                                    song.setAlbumId(songJson.optString("album_id"));
                                    MusicTransParamUtils.applyTransParam(songJson, song);
                                    song.setFailProcess(songJson.optInt("fail_process", 0));
                                    song.setPayType(songJson.optInt("pay_type", 0));
                                    song.setType(songJson.optString("type"));
                                    song.setAlbumAudioId(songJson.optLong("album_audio_id", 0));
                                    song.setOldCopyright(songJson.optInt("old_cpy", -1));
                                    // Stamps each song with the network type at parse time, read
                                    // from the application context rather than the fetcher's
                                    // context.
                                    song.setNetType(DisplayUtils.getNetworkTypeValue(com.zaltatro.common.app.KGCommonApplication.getContext()));
                                    song.setPrivileges(songJson.optInt("privilege"), songJson.optInt("privilege_128"), songJson.optInt("privilege_320"));
                                    // Only songs with at least a 320 variant are kept. A song
                                    // given quality 1 above is parsed and then dropped, so a
                                    // channel can end up with an empty song list.
                                    if (song.getMaxQuality() >= 2) {
                                        songs.add(song);
                                    }
                                }
                                channelSongList.setSongs(songs);
                            }
                            datas.add(channelSongList);
                        }
                    }
                } catch (JSONException e10) {
                } catch (OutOfMemoryError e11) {
                }
            }
        }

        public void onRequestStart() {
            ChannelSongsFetcher.this.requestStartTime = System.currentTimeMillis();
        }

        public void onConnectSuccess() {
        }

        /**
         * Only 200 and 206 record responseTime; other codes leave the previous value.
         */
        public void onResponseCode(int type) {
            if (type == 200 || type == 206) {
                ChannelSongsFetcher.this.responseTime = System.currentTimeMillis();
            }
        }

        public void onReadStart() {
        }

        public void onRequestEnd() {
        }
    }

    class SongsRequest extends ProtocolRequest {
        SongsRequest() {
        }

        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_RADIOMODULE_URL_SONGLISTOFFSET;
        }

        public String getRequestType() {
            return "POST";
        }

        public String getRequestModuleName() {
            return "RadioGetSongs";
        }

        /**
         * Builds the JSON body from the fetcher's fields at send time. A JSONException partway
         * keeps the keys put so far and the body is still sent; an unsupported encoding returns a
         * null entity.
         */
        public HttpEntity getPostRequestEntity() {
            JSONObject rootObject = new JSONObject();
            try {
                String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
                String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
                String clientver = String.valueOf(DisplayUtils.getVersionCode(ChannelSongsFetcher.this.context));
                String mid = StringUtils.toMid(DisplayUtils.getDeviceId(ChannelSongsFetcher.this.context));
                // Client time is in whole seconds. One string feeds both the signature and the
                // body, so the server can recompute the key from what it receives.
                String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
                // Request signature over appid, appkey, client version and client time
                String key = new Md5Helper().getMd5(appid + appkey + clientver + clienttime);
                rootObject.put("appid", appid);
                rootObject.put("clientver", clientver);
                rootObject.put("mid", mid);
                rootObject.put("clienttime", clienttime);
                rootObject.put("key", key);
                rootObject.put("ishq", 0);
                rootObject.put("area_code", UserVipHelper.getAreaCode());
                JSONArray channelArray = new JSONArray();
                int count = ChannelSongsFetcher.this.channels.size();
                DebugLog.logDebug("fm_req_confirm", "请求电台个数：" + count);
                for (int i = 0; i < count; i++) {
                    JSONObject obj = new JSONObject();
                    Channel channel = (Channel) ChannelSongsFetcher.this.channels.get(i);
                    // Id, singer name and type are sent as strings; String.valueOf turns a null
                    // singer name into the text null.
                    obj.put("fmid", String.valueOf(channel.getFmId()));
                    obj.put("singername", String.valueOf(channel.getSingerName()));
                    obj.put("fmtype", String.valueOf(channel.getFmType()));
                    // With useOffset on, a null offset or an exception while reading it both fall
                    // back to an empty offset.
                    if (!ChannelSongsFetcher.this.useOffset) {
                        obj.put("offset", "");
                    } else {
                        try {
                            String offset = channel.getOffset() != null ? channel.getOffset() : "";
                            obj.put("offset", offset);
                        } catch (Exception e) {
                            obj.put("offset", "");
                        }
                    }
                    obj.put("size", ChannelSongsFetcher.this.songCount);
                    channelArray.put(obj);
                }
                rootObject.put("data", channelArray);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            String jsonStr = rootObject.toString();
            StringEntity entity = null;
            try {
                entity = new StringEntity(jsonStr, "UTF-8");
                entity.setContentType("application/json");
            } catch (UnsupportedEncodingException e3) {
                if (DebugLog.isDebug) {
                    DebugLog.logWarning("BLUE", "JsonRequestPackage getPostRequestEntity error");
                }
                e3.printStackTrace();
            }
            return entity;
        }
    }

    public ChannelSongsFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns null at once for null or empty channels, without sending a request or reporting
     * anything. Otherwise it overwrites the input fields first, because SongsRequest reads them
     * while the body is built inside execute.
     */
    public ArrayList<ChannelSongList> fetchSongs(ArrayList<Channel> channels, int songCount, boolean isForceRefresh) {
        if (channels == null || channels.size() == 0) {
            return null;
        }
        this.forceRefresh = isForceRefresh;
        this.channels = channels;
        this.songCount = songCount;
        LibraryErrorReporter reporter = new LibraryErrorReporter(this.context);
        ProtocolRequest request = new SongsRequest();
        SongsCallback callback = new SongsCallback();
        ArrayList<ChannelSongList> songList = new ArrayList();
        RequestExecutor2 executor = RequestExecutor2.create();
        executor.setListener(reporter.getListener());
        executor.setNetworkListener(callback);
        try {
            // The same callback object is the network listener set above, so the timing hooks and
            // the body land in one place.
            executor.execute(request, callback);
            if (DebugLog.isDebug) {
                DebugLog.logDebug("radio_songs", "手机示例乐库");
            }
            // Set only on this normal path; the catch below returns without touching it.
            this.response = executor.getResponse();
        } catch (Exception e) {
            // Any exception from execute or the debug log ends the fetch: an altErrorEid report
            // carries the error code and message, and null is returned without parsing.
            reporter.setEventId(ErrorEventIds.altErrorEid);
            JSONObject extra = new JSONObject();
            try {
                extra.put("ExpCode", ErrorReporter.getErrorCode(e));
                extra.put("ExpContent", e.toString());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            reporter.setContent(extra.toString());
            reporter.setUrl(reporter.getListener().getResponse(null));
            reporter.report();
            return null;
        }
        // Returns the parsed list when it has entries; an empty list is reported and gives null.
        callback.getResponseData(songList);
        if (songList.size() > 0) {
            return songList;
        }
        // Reached when the status was 0, the reply was empty or unparseable, or every channel was
        // skipped. The raw reply text goes into the report under mainErrorEid.
        reporter.setEventId(ErrorEventIds.mainErrorEid);
        reporter.setContent(callback.getResponseText());
        reporter.setUrl(reporter.getListener().getResponse(null));
        reporter.report();
        return null;
    }

    public NetworkResponse getResponse() {
        return this.response;
    }

    /**
     * Takes effect in the next request body built, and fetchSongs does not reset it.
     */
    public void setUseOffset(boolean useoffset) {
        this.useOffset = useoffset;
    }
}
