/*
 * Loads the daily recommended song list for the current user, preferring a per-user cache file and
 * otherwise posting a signed JSON request through Retrofit. loadBills drives the flow: it tries
 * the cache, goes to the network only when the cache gave no songs, parses the reply text with
 * parseBills, caches successful replies in the background, then trims the list to 30 songs and
 * feeds the song counter. The report field is shared across calls and keeps the latest network
 * record and status, which the error paths copy into the returned DailyBillData. The nested
 * converter factory keeps response bodies as raw strings so parseBills can read them directly.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.personalfm.UploadDataPresenter;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.SongTitleParser;
import com.zaltatro.android.mymusic.MyMusicUtils;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.apm.auto.net.ResponseHandlerForApm;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.common.entity.SongNameInfo;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class DailyBillRepository {

    /**
     * appId and appKey are read once at construction and feed the body key hash; the query string
     * takes its appid from DisplayUtils.getAppId() instead.
     */
    private int appId;
    private String appKey;
    private Context context;
    /**
     * Reused across loadBills calls: each network attempt overwrites its net record and status,
     * and getReport returns this same object.
     */
    private DailyBillStatus report;

    public DailyBillRepository(Context context) {
        this.report = new DailyBillStatus();
        this.appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        this.appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        this.context = context;
    }

    public DailyBillStatus getReport() {
        return this.report;
    }

    /**
     * Returns cached data when the cache parses to at least one song; otherwise it needs both
     * network and online mode, sends the request synchronously and parses the reply. The
     * no-network, offline, empty-reply and exception paths return a DailyBillData carrying only a
     * net record.
     */
    public DailyBillData loadBills() {
        List<KGSong> songs = null;
        DailyBillData dailyBillData = new DailyBillData();
        long userId = UserVipHelper.getUserId();
        // The cache file name is built from the user id read above, and the same id is used to
        // read the cache.
        if (new FileHelper2(DailyBillCache.buildCacheName(userId)).exists()) {
            try {
                // Any exception while reading or parsing the cache leaves songs null, so the
                // network path runs.
                dailyBillData = parseBills(DailyBillCache.readCache(userId));
                dailyBillData.setFromCache(true);
                songs = dailyBillData.getSongs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty cached list counts as a miss, so the request also runs when the cache holds
        // zero songs.
        if (songs == null || songs.isEmpty()) {
            // No network or offline mode ends here without a request: with network available the
            // code is 1000193, without it 1000192.
            if (!DisplayUtils.isNetworkAvailable() || !LoginManager.isOnlineMode()) {
                int statusCode;
                if (DisplayUtils.isNetworkAvailable()) {
                    statusCode = 1000193;
                } else {
                    statusCode = 1000192;
                }
                NetTaskInfo taskInfo = ResponseHandlerForApm.parseErrorCode(statusCode, "");
                taskInfo.setHttpStatus(statusCode);
                dailyBillData = new DailyBillData();
                dailyBillData.setNetRecord(taskInfo);
                return dailyBillData;
            }
            String songShareRemark;
            // The Retrofit instance is rebuilt on every network load; the endpoint URL comes from
            // configuration with a built-in default and goes to EndpointCallFactory, while the
            // base URL stays EndpointCallFactory.BASE.
            DailyBillApi dailyBillApi = new Retrofit.Builder().addConverterFactory(new DailyBillConverterFactory()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.LISTEN_RECOMMENDMODULE_URL_EVERYDAY_SONG_V2, "http://everydayrec.service.example/everyday_song_recommend"))).build().create(DailyBillApi.class);
            Map<String, String> buildHeaders = buildHeaders();
            // Overrides the "1" set by buildHeaders, sending "0" when personal FM is disabled.
            buildHeaders.put("KG-Rec", AudioSettingsPreferences.getInstance().isEnablePersonFm() ? "1" : "0");
            int versionCode = DisplayUtils.getVersionCode(this.context);
            long currentTimeMillis = System.currentTimeMillis();
            // The key is the MD5 of appId, appKey, version code and the same clienttime sent in
            // body and query, joined as decimal text; appId 1005, appKey "k", version 10000 and
            // time 123 hash "1005k10000123".
            String key = new Md5Helper().getMd5(String.valueOf(this.appId) + this.appKey + String.valueOf(versionCode) + String.valueOf(currentTimeMillis));
            // Hashtable rejects null keys and values, so every value put here must be non-null.
            Hashtable bodyParams = new Hashtable();
            bodyParams.put("appid", Integer.valueOf(this.appId));
            bodyParams.put("clientver", Integer.valueOf(versionCode));
            bodyParams.put("platform", "android");
            bodyParams.put("clienttime", Long.valueOf(currentTimeMillis));
            bodyParams.put("module_id", Integer.valueOf(2));
            bodyParams.put("key", key);
            bodyParams.put("userid", String.valueOf(UserVipHelper.getUserId()));
            bodyParams.put("mid", DisplayUtils.getMid(this.context));
            bodyParams.put("area_code", UserVipHelper.getAreaCode());
            String playlist = new UploadDataPresenter().buildUploadArray(true, true).toString();
            bodyParams.put("client_playlist", playlist);
            String birthday = CommonSettingPrefs.getInstance().getUserBirthdayMmdd();
            // Birthday is kept as mmdd: "1207" becomes "12-07", and anything empty or not exactly
            // four characters is sent as an empty string.
            if (TextUtils.isEmpty(birthday) || birthday.length() != 4) {
                songShareRemark = "";
            } else {
                songShareRemark = birthday.substring(0, 2) + "-" + birthday.substring(2, 4);
            }
            bodyParams.put("birthday", songShareRemark);
            // Recommend params are merged last, so a key they share with an entry above replaces
            // that entry.
            bodyParams.putAll(MyMusicUtils.getRecommendParams());
            // Query values differ in type: clienttime stays a Long while the others are strings.
            Map queryParams = new HashMap();
            queryParams.put("appid", Long.toString(DisplayUtils.getAppId()));
            queryParams.put("clientver", String.valueOf(CodeUtils.getVersionCode(this.context)));
            queryParams.put("clienttime", Long.valueOf(currentTimeMillis));
            queryParams.put("mid", DisplayUtils.getMid(this.context));
            queryParams.put("platform", "android");
            queryParams.put("uuid", CommonSettingPrefs.getInstance().getUuid());
            queryParams.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash());
            // songShareRemark is reused here to hold the joined query string, then the full text
            // that gets signed.
            songShareRemark = RequestParamsBuilder.joinParams(queryParams);
            JSONObject bodyJson = RequestBodyEncoder.toJson(bodyParams);
            // The signed text is the joined query string followed by the body JSON text, or the
            // query string alone when encoding yields null.
            if (bodyJson == null) {
                songShareRemark = songShareRemark + "";
            } else {
                songShareRemark = songShareRemark + bodyJson.toString();
            }
            // signature is added only after the join, so it is not part of the text it signs;
            // putting it earlier would change the signed text.
            queryParams.put("signature", RequestParamsBuilder.sign(songShareRemark));
            try {
                // execute() runs the request synchronously on the calling thread, and Android
                // throws on network I/O from the main thread, so loadBills must run on a
                // background thread. The body arrives as raw text through
                // DailyBillConverterFactory.
                final Response<String> response = dailyBillApi.fetchBills(buildHeaders, queryParams, toRequestBody(bodyParams)).execute();
                songShareRemark = response.body();
                this.report.setNetRecord(NetworkUrls.fromResponse(response));
                // Status 3 is set once any response arrives, whatever its content; the catch below
                // sets 1 instead.
                this.report.setStatus(3);
                // An empty body skips parsing, caching, trimming and the counter.
                if (TextUtils.isEmpty(songShareRemark)) {
                    DailyBillData emptyData = new DailyBillData();
                    emptyData.setNetRecord(this.report.getNetRecord());
                    return emptyData;
                }
                dailyBillData = parseBills(songShareRemark);
                dailyBillData.setFromCache(false);
                songs = dailyBillData.getSongs();
                // Only a response with songs is cached, stored as the raw text so a later cache
                // read parses it the same way. requestUserId pins the cache file to the requesting
                // user. The date is stored under the same requesting user.
                if (songs != null && !songs.isEmpty()) {
                    final long requestUserId = userId;
                    final String responseText = songShareRemark;
                    // The cache file and date are written on TaskExecutor so the caller is not
                    // blocked; the data may be returned before the write finishes.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            DailyBillCache.saveCache(responseText, requestUserId);
                            CommonSettingPrefs.getInstance().setDailyBillDate(requestUserId, DisplayUtils.getToday());
                        }
                    });
                }
            } catch (Throwable e2) {
                // Any Throwable reaching here, including non-JSON errors from parsing, replaces
                // the data with an empty DailyBillData carrying the exception's net record.
                e2.printStackTrace();
                this.report.setNetRecord(NetworkUrls.fromException(e2));
                this.report.setStatus(1);
                dailyBillData = new DailyBillData();
                dailyBillData.setNetRecord(this.report.getNetRecord());
            }
            // When the server status is not 1 and its error code is positive, the report record
            // gets code "E2" with the error code as detail; status 0 with error_code 7 gives
            // detail "7".
            if (!(dailyBillData.getStatus() == 1 || dailyBillData.getErrorCode() <= 0)) {
                this.report.getNetRecord().setCode("E2");
                this.report.getNetRecord().setDetail("" + dailyBillData.getErrorCode());
                dailyBillData.setNetRecord(this.report.getNetRecord());
            }
        }
        // subList is a view of the parsed list. songs still refers to the full list, so the
        // counter below receives every song.
        if (!(dailyBillData == null || songs == null || songs.size() <= 30)) {
            dailyBillData.setSongs(songs.subList(0, 30));
        }
        // The counter is updated only when more than 10 songs were loaded, from cache or network,
        // and receives the sign and the current user id.
        if (!(dailyBillData == null || songs == null || songs.size() <= 10)) {
            DailyBillPlaySongCounter.getInstance().changeData(dailyBillData.getSign(), songs, 0, UserVipHelper.getUserId());
        }
        return dailyBillData;
    }

    /**
     * Serializes the map with JSONObject into a UTF-8 JSON body; the same bodyParams also feed the
     * signed text through RequestBodyEncoder.
     */
    private RequestBody toRequestBody(Map<?, ?> map) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(map).toString());
    }

    /**
     * Starts every request with "KG-Rec" set to "1"; loadBills overwrites that value right after.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap();
        headers.put("KG-Rec", "1");
        return headers;
    }

    /**
     * Parses either reply shape into DailyBillData. A status other than 1 stores only status and
     * error code and leaves songs unset; status 1 always sets songs to a list, possibly empty.
     */
    private DailyBillData parseBills(String json) {
        DailyBillData dailyBillData = new DailyBillData();
        List<KGSong> songs = null;
        try {
            JSONObject jSONObject = new JSONObject(json);
            int status = jSONObject.optInt("status");
            int errorCode = jSONObject.optInt("error_code");
            dailyBillData.setStatus(status);
            if (status != 1) {
                dailyBillData.setErrorCode(errorCode);
                return dailyBillData;
            } else {
                boolean isSongList;
                List<KGSong> parsedSongs = new ArrayList<>();
                try {
                    // getJSONObject throws when "data" is missing or not an object, and the inner
                    // catch then returns an empty song list.
                    jSONObject = jSONObject.getJSONObject("data");
                    dailyBillData.setSign(jSONObject.optString("sign"));
                    // song_list takes priority over info; the flag picks which field names the
                    // items use, as in the duration and MV hash lookups below.
                    if (jSONObject.has("song_list") && !jSONObject.isNull("song_list")) {
                        isSongList = true;
                    } else if (jSONObject.has("info") && !jSONObject.isNull("info")) {
                        isSongList = false;
                    } else {
                        dailyBillData.setSongs(parsedSongs);
                        return dailyBillData;
                    }
                    // If song_list is present but not an array, info is tried and the info field
                    // names apply.
                    JSONArray songArray = jSONObject.optJSONArray("song_list");
                    if (songArray == null) {
                        songArray = jSONObject.optJSONArray("info");
                        isSongList = false;
                    }
                    if (songArray == null) {
                        dailyBillData.setSongs(parsedSongs);
                        return dailyBillData;
                    }
                    int length = songArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject optJSONObject = songArray.optJSONObject(i);
                        // Items that are not objects or lack "filename" are skipped, so the result
                        // can be shorter than the array.
                        if (optJSONObject != null && optJSONObject.has("filename")) {
                            KGSong kGSong = new KGSong("乐库/今日歌单");
                            // Singer and song name both come from parsing the bracketed filename.
                            SongNameInfo nameInfo = SongTitleParser.parseBracketTitle(optJSONObject.optString("filename", ""));
                            kGSong.setSingerName(nameInfo.getSingerName());
                            kGSong.setTopic(optJSONObject.optString("topic"));
                            kGSong.setSongName(nameInfo.getSongName());
                            kGSong.setExtName(optJSONObject.optString("extname", ""));
                            // Durations arrive in seconds and are stored in milliseconds: 215
                            // becomes 215000.
                            kGSong.setDuration((long) (optJSONObject.optInt(isSongList ? "time_length" : "timelength", 0) * 1000));
                            kGSong.setMvHash(optJSONObject.optString(isSongList ? "mv_hash" : "mvhash", ""));
                            kGSong.setFileSize((long) optJSONObject.optInt("filesize_128", 0));
                            kGSong.setSongId(optJSONObject.optLong("songid", -1));
                            kGSong.setBitrate(optJSONObject.optInt("bitrate", 0));
                            kGSong.setOwnerCount((long) optJSONObject.optInt("owner_count", 0));
                            kGSong.setHash(optJSONObject.optString("hash_128", ""));
                            kGSong.setHqFileSize(optJSONObject.optInt("filesize_320", 0));
                            kGSong.setHqHash(optJSONObject.optString("hash_320", ""));
                            int apeSize = optJSONObject.optInt("filesize_ape");
                            int flacSize = optJSONObject.optInt("filesize_flac");
                            // Lossless size prefers the APE size when positive, otherwise the FLAC
                            // size; the hash below prefers a non-empty APE hash in the same way.
                            if (apeSize > 0) {
                                kGSong.setSqFileSize((long) apeSize);
                            } else {
                                kGSong.setSqFileSize((long) flacSize);
                            }
                            String apeHash = optJSONObject.optString("hash_ape");
                            String flacHash = optJSONObject.optString("hash_flac");
                            if (!TextUtils.isEmpty(apeHash)) {
                                kGSong.setSqHash(apeHash);
                            } else {
                                kGSong.setSqHash(flacHash);
                            }
                            kGSong.setHighHash(optJSONObject.optString("hash_high"));
                            kGSong.setHighFileSize((long) optJSONObject.optInt("filesize_high"));
                            kGSong.setHighBitrate(optJSONObject.optInt("bitrate_high"));
                            kGSong.setHighDuration((long) (optJSONObject.optInt("timelength_high") * 1000));
                            kGSong.setSuperHash(optJSONObject.optString("hash_super"));
                            kGSong.setSuperFileSize((long) optJSONObject.optInt("filesize_super"));
                            kGSong.setSuperBitrate(optJSONObject.optInt("bitrate_super"));
                            kGSong.setSuperDuration((long) (optJSONObject.optInt("timelength_super") * 1000));
                            kGSong.setSingerId(optJSONObject.optInt("singerid", -1));
                            kGSong.setPrivileges(optJSONObject.optInt("privilege", 0), optJSONObject.optInt("320privilege", 0), optJSONObject.optInt("sqprivilege", 0));
                            kGSong.setSourceType(1);
                            kGSong.setSourceId(300);
                            kGSong.setSourceFlag("1");
                            kGSong.setAlbumId(optJSONObject.optString("album_id"));
                            kGSong.setAlbumAudioId(optJSONObject.optLong("album_audio_id", 0));
                            kGSong.setType(optJSONObject.optString("type"));
                            kGSong.setOldCpy(optJSONObject.optInt("old_cpy", -1));
                            kGSong.setFailProcess(optJSONObject.optInt("fail_process", 0));
                            kGSong.setPayType(optJSONObject.optInt("pay_type", 0));
                            kGSong.setAlbumAudioId(optJSONObject.optLong("album_audio_id", 0));
                            // The recommend date is the day of parsing, so songs read from cache
                            // also get the current day.
                            kGSong.setRecommendDate(DisplayUtils.getToday());
                            kGSong.setPagePath("首页/推荐/每日推荐");
                            // Transfer params are applied first because the block check reads them
                            // back from the song.
                            MusicTransParamUtils.applyTransParam(optJSONObject, kGSong);
                            if (MusicTransParamUtils.isTransParamBlocked(optJSONObject, kGSong.getTransParam())) {
                                kGSong.setFeeState(5);
                            }
                            String coverTemplate = optJSONObject.optString("sizable_cover");
                            // A sizable cover needs the "{size}" placeholder: ".../{size}/a.jpg"
                            // becomes ".../120/a.jpg"; without it the cover is set to "album".
                            if (TextUtils.isEmpty(coverTemplate) || !coverTemplate.contains("{size}")) {
                                kGSong.setCoverUrl("album");
                            } else {
                                kGSong.setCoverUrl(coverTemplate.replace("{size}", "120"));
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.d("abc log 是否在版权列表中：" + String.valueOf(kGSong.isInCopyrightList()));
                            }
                            parsedSongs.add(kGSong);
                        }
                    }
                    songs = parsedSongs;
                } catch (JSONException e2) {
                    // 解析出错时保留已解析出的歌曲
                    dailyBillData.setSongs(parsedSongs);
                    return dailyBillData;
                }
            }
        } catch (JSONException e3) {
            // 数据不是合法 JSON 时歌曲列表为空
            dailyBillData.setSongs(songs);
            return dailyBillData;
        }
        dailyBillData.setSongs(songs);
        return dailyBillData;
    }

    /**
     * Passes strings through unchanged: request strings become UTF-8 JSON bodies and response
     * bodies are read into a single string.
     */
    private static class DailyBillConverterFactory extends Converter.Factory {
        private DailyBillConverterFactory() {
        }

        @Override
        public Converter<String, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String json) throws IOException {
                    return RequestBody.create(MediaType.get("application/json; charset=UTF-8"), json);
                }
            };
        }

        @Override
        public Converter<ResponseBody, String> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody responseBody) throws IOException {
                    // string() reads the whole body into memory.
                    return responseBody.string();
                }
            };
        }
    }

    /**
     * Posts to "." relative to the base URL, with headers, query and body supplied on each call by
     * loadBills.
     */
    private interface DailyBillApi {
        @POST(".")
        Call<String> fetchBills(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> queryParams, @Body RequestBody requestBody);
    }
}
