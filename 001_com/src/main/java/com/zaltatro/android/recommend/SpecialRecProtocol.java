/*
 * Fetches recommended playlists from a recommendation endpoint over Retrofit and turns the JSON
 * reply into a DiscoverySpecialItemEntity. A caller prepares a SpecialRecRequest by calling init,
 * and optionally setSpecialReturn and loadPersonalData. It then passes the request to
 * loadSpecialRec, which builds a Retrofit around SpecialConverterFactory, posts the signed JSON
 * body with cache headers, and attaches network metrics to the result. The converter hands the raw
 * body text to parseResponse, which reads the status, the special_list array and each playlist's
 * songs into KGSong objects. Exceptions never leave loadSpecialRec; they become an empty entity
 * carrying exception metrics.
 */
package com.zaltatro.android.recommend;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.personalfm.UploadDataPresenter;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SuperiorProtocolBase;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.swr.SwrClientFactory;
import com.zaltatro.common.player.kugouplayer.KugouPlayerBridge;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.hw.app.fragment.repo.playlist.util.SignedRequestParams;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class SpecialRecProtocol extends SuperiorProtocolBase {

    /**
     * Always returns an entity, never null. The cache key has the form
     * "Recommend_<userId>_KG-Rec<kgRec>", so cached replies are kept apart per user.
     */
    public DiscoverySpecialItemEntity loadSpecialRec(SpecialRecRequest request) {
        String kgRec = AudioSettingsPreferences.getInstance().isEnablePersonFm() ? "" : "";
        String cacheKey = String.format("Recommend_%s_KG-Rec%s", request.userId, kgRec);

        // A new Retrofit is built for each call because the converter captures this request's
        // enabled flag and moduleId.
        Retrofit retrofit = createRetrofit(request);

        Map<String, String> headers = buildCommonHeaders();
        headers.put("Content-Encoding", "gzip");
        // The same cache key is sent as a header here and stored as the metrics extra further
        // down, so the two can be matched.
        headers.put("X-Custom-Cache-Key", cacheKey);
        headers.put("X-Cache-Check-Response-Status-Rule", "data:special_list");
        headers.put("KG-Rec", kgRec);
        // Depends on init having run first, because the body and signature use the fields it sets.
        Pair<RequestBody, Map<String, String>> reqMap = request.buildRequest();
        DiscoverySpecialItemEntity entity;
        try {
            Response<DiscoverySpecialItemEntity> response =
                    retrofit
                            .create(SpecialRecApi.class)
                            .request(headers, reqMap.first, reqMap.second)
                            .execute();
            // Retrofit gives a null body for unsuccessful responses. An empty entity is
            // substituted so the metrics can still be attached.
            entity = response.body();
            if (entity == null) {
                entity = new DiscoverySpecialItemEntity();
            }

            if (response.isSuccessful()) {//成功
                // fromCache is true only when the status message is exactly "OK - Custom Cache".
                entity.fromCache = "OK - Custom Cache".equals(response.message());
            }
            entity.netApmData = NetworkUrls.fromResponse(response);
            entity.netApmData.setExtra(cacheKey);
        } catch (Throwable throwable) {
            if (DebugLog.isDebug) {
                DebugLog.logError("SpecialRecProtocol", throwable);
            }
            entity = new DiscoverySpecialItemEntity();
            entity.netApmData = NetworkUrls.fromException(throwable);//failed
        }

        //失败上报处理
        if (!entity.isSuccess() && entity.errCode > 0) {
            NetTaskInfo data = new NetTaskInfo();
            data.setCode("");
            data.setDetail("" + entity.errCode);
            data.setCategory(entity.errorMsg);
            entity.netApmData = data;
        }
        return entity;
    }


    /**
     * The converter receives request.enabled as its keep-raw-JSON flag. The call factory gets a
     * client and the URL that NetworkUrls.getUrl returns for the config key and default address.
     */
    private Retrofit createRetrofit(SpecialRecRequest request) {
        return new Retrofit.Builder()
                .addConverterFactory(SpecialConverterFactory.create(request.enabled, request.moduleId))
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(SwrClientFactory.createClient(true), NetworkUrls.getUrl(
                        AppConfigKeys.LISTEN_SPECIALMODULE_URL_SPECIAL_RECOMMEND_V2,
                        "https://gateway.musicapp.example/specialrec.service/v2/special_recommend")))
                .build();

    }

    /**
     * Posts to "." relative to the base URL. The query map carries the parameters produced by
     * request signing.
     */
    private interface SpecialRecApi {
        @POST(".")
        Call<DiscoverySpecialItemEntity> request(
                @HeaderMap Map<String, String> headers,
                @Body RequestBody body,
                @QueryMap Map<String, String> tempKey);

    }

    /**
     * Expected call order is init(moduleId), then optionally setSpecialReturn and
     * loadPersonalData, then buildRequest. While returnSpecialFlag stays -1, the three return_*
     * fields are left out of the body.
     */
    public static class SpecialRecRequest {
        public int returnMin;
        public int returnMax;
        public int returnSpecialFlag = -1;
        protected boolean enabled;
        String mid;
        String userId;
        long appId;
        int clientVer;
        String platform;
        long clientTime;
        int moduleId;
        String key;

        JSONArray clientPlaylist;
        JSONArray specialList;

        /**
         * Any flag other than -1 causes all three values to be sent.
         */
        public void setSpecialReturn(int flag, int returnMin, int returnMax) {
            this.returnSpecialFlag = flag;
            this.returnMin = returnMin;
            this.returnMax = returnMax;
        }

        /**
         * clientTime is in seconds and fixed at this moment, so the signature below is bound to
         * it. The key is the MD5 of appId, signKey, clientVer and clientTime joined as strings in
         * that order. A missing sign key is replaced so the text "null" never enters the signed
         * string.
         */
        public void init(int moduleId) {
            this.moduleId = moduleId;
            appId = DisplayUtils.getAppId();
            clientVer = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            platform = "android";
            clientTime = System.currentTimeMillis() / 1000;

            String signKey = ConfigManager2.getInstance().getString(AppConfigKeys.SPECIAL_REC_SIGN_KEY);
            if (TextUtils.isEmpty(signKey)) {
                signKey = "";
            }
            String signStr = appId + signKey + clientVer + clientTime;
            key = new Md5Helper().md5(signStr);
            mid = DisplayUtils.getMid(KGCommonApplication.getContext());
            userId = "" + UserVipHelper.getUserId();
        }

        /**
         * A JSONException stops the remaining puts; it is printed and the partly filled object is
         * kept. apiver is always 4.
         */
        private void putBaseParams(JSONObject jsonObject) {
            try {
                jsonObject.put("appid", appId);
                jsonObject.put("clientver", clientVer);
                jsonObject.put("platform", platform);
                jsonObject.put("clienttime", clientTime);
                jsonObject.put("module_id", moduleId);
                jsonObject.put("mid", mid);
                jsonObject.put("userid", userId);
                if (returnSpecialFlag != -1) {
                    jsonObject.put("return_special_flag", returnSpecialFlag);
                    jsonObject.put("return_min", returnMin);
                    jsonObject.put("return_max", returnMax);
                }
                jsonObject.put("key", key);
                jsonObject.put("apiver", 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Must run before buildRequest for the lists to be sent. If it never runs, both fields
         * stay null and putLists leaves the keys out.
         */
        public void loadPersonalData() {
            UploadDataPresenter uploadDataPresenter = new UploadDataPresenter();
            clientPlaylist = uploadDataPresenter.buildUploadArray(true, true);
            specialList = uploadDataPresenter.getPlaylistArray();
        }

        /**
         * Only non-null lists are written; a JSONException is swallowed silently.
         */
        public void putLists(JSONObject jsonObject) {
            try {
                if (clientPlaylist != null)
                    jsonObject.put("client_playlist", clientPlaylist);
                if (specialList != null)
                    jsonObject.put("special_list", specialList);
            } catch (JSONException ignored) {
            }
        }


        /**
         * The token is wrapped as {"token": ...}. The serialized text is encrypted by
         * KugouPlayerBridge and stored under u_info.
         */
        public void putUserInfo(JSONObject jsonObject) {
            JSONObject jsonObjectUInfo = new JSONObject();
            try {
                try {
                    jsonObjectUInfo.put("token", UserVipHelper.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonObject.put("u_info", KugouPlayerBridge.encrypt((jsonObjectUInfo.toString().getBytes())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fields are added in a fixed order: base parameters, then lists, then user info.
         * SignedRequestParams signs over the serialized body and returns its parameters, which
         * become the query map. Sending the same body text keeps the signature matching the body.
         */
        public Pair<RequestBody, Map<String, String>> buildRequest() {
            JSONObject requestBody = new JSONObject();
            putBaseParams(requestBody);
            putLists(requestBody);
            putUserInfo(requestBody);

            Map<String, String> headers = new HashMap<>();
            SignedRequestParams braceletTrackParams = new SignedRequestParams(requestBody.toString(), headers);
            braceletTrackParams.signParams();

            return new Pair<>(SpecialRecProtocol.createJsonBody(requestBody.toString()), braceletTrackParams.getParams());
        }
    }

    /**
     * Returns the same converter for every response type, so every call through this Retrofit is
     * parsed as a special list.
     */
    public static class SpecialConverterFactory extends Converter.Factory {
        int moduleId;
        boolean keepRawJson;

        public static SpecialConverterFactory create(boolean enabled, int moduleId) {
            return new SpecialConverterFactory(enabled, moduleId);
        }

        public SpecialConverterFactory(boolean keepRawJson, int moduleId) {
            this.keepRawJson = keepRawJson;
            this.moduleId = moduleId;
        }

        @Nullable
        @Override
        public Converter<ResponseBody, DiscoverySpecialItemEntity> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, DiscoverySpecialItemEntity>() {
                @Override
                public DiscoverySpecialItemEntity convert(@NonNull ResponseBody value) throws IOException {
                    // Reads the whole body as text, so the response is consumed here. MV support
                    // is on only when moduleId equals PAGE_KUGOU_X (5).
                    String dataStr = value.string();
                    DiscoverySpecialItemEntity entity = new DiscoverySpecialItemEntity();
                    parseResponse(moduleId, dataStr, entity, 1, keepRawJson, false, moduleId == ModulePage.PAGE_KUGOU_X);
                    return entity;
                }
            };
        }

        /**
         * Returns true only when status is 1, a data object exists and special_list is non-empty.
         * The entity is changed even when false is returned, for example status and errCode are
         * set first. Entries without specialid and song entries that are not objects are skipped.
         * A JSONException is logged and yields false, and any items already added stay on the
         * entity.
         */
        public static boolean parseResponse(int moduleId, String rawJsonStr, DiscoverySpecialItemEntity entity, int appId, boolean keepRawData, boolean forMainPage, boolean supportMv) {
            if (StringUtils.isBlank(rawJsonStr)) {
                return false;
            }
            JSONObject jb;
            try {
                jb = new JSONObject(rawJsonStr);
                // getInt throws when status is missing, which goes to the catch and returns false.
                entity.status = jb.getInt("status");
                if (entity.status != 1) {
                    entity.errCode = jb.optInt("error_code", 0);
                    return false;
                }
                if (keepRawData) {
                    entity.rawJsonStr = rawJsonStr;
                }
                entity.errCode = jb.optInt("error_code", 0);
                entity.errorMsg = jb.optString("error", "");

                JSONObject object = jb.optJSONObject("data");
                if (object == null) {
                    return false;
                }
                entity.total = object.optInt("total");
                JSONArray arr = object.optJSONArray("special_list");

                // An empty list returns false before specialItems is created, so it stays unset.
                if (arr == null || arr.length() == 0)
                    return false;
                entity.specialItems = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.optJSONObject(i);
                    if (jo != null && jo.has("specialid")) {
                        DiscoverySpecialItemEntity.SpecialItem item = new DiscoverySpecialItemEntity.SpecialItem();
                        item.specialId = jo.optInt("specialid", 0);
                        item.globalCollectionId = jo.optString("global_collection_id", "");
                        if (DebugLog.isDebug)
                            DebugLog.log("ZTCMarkUtil.parseObj: SpecialRecProtocol");
                        item.singerName = jo.optString("singername");
                        item.specialName = jo.optString("specialname", "");

                        item.userId = jo.optInt("suid", 0);
                        item.userName = jo.optString("nickname", "");
                        item.userAvatar = jo.optString("user_avatar", "");
                        item.collectCount = jo.optInt("collectcount");
                        item.playCount = jo.optInt("play_count");
                        item.imageUrl = jo.optString("");
                        if (jo.has("flexible_cover"))
                            item.imageUrl = StringUtils.formatCoverSize(jo.optString("flexible_cover"), 400);
                        item.recommendFirst = jo.optInt("recommendfirst");
                        item.intro = jo.optString("intro");
                        JSONArray itemSongArr = jo.optJSONArray("songs");
                        // 填充songs
                        List<KGSong> songs = new ArrayList<>(itemSongArr == null ? 0 : itemSongArr.length());
                        for (int nsItem = 0; itemSongArr != null && nsItem < itemSongArr.length(); nsItem++) {
                            JSONObject songJo = itemSongArr.optJSONObject(nsItem);
                            if (songJo != null) {
                                KGSong song = new KGSong("");
                                song.setGlobalCollectionId(item.globalCollectionId);
                                song.setAudioId(songJo.optLong("audio_id"));
                                song.setHashValue(songJo.optString("hash", ""));
                                song.setAlbumId(songJo.optInt("album_id"));
                                song.setMixSongId(songJo.optLong("album_audio_id"));

                                // The trimmed filename serves as both the display name and the
                                // track name.
                                String fileName = StringUtils.trimFileName(songJo.optString("filename"));
                                song.setDisplayName(fileName);
                                song.setTrackName(fileName);
                                song.setSize(songJo.optLong("filesize"));
                                song.setSourceType(300);
                                song.setBitrate(songJo.optInt("bitrate"));
                                song.setExtName(songJo.optString("extname", ""));
                                // Seconds are converted to milliseconds, e.g. 200 becomes 200000.
                                song.setDuration(songJo.optLong("duration") * 1000);

                                song.setAlternateSize(songJo.optInt(""));
                                song.setHash320(songJo.optString("", ""));
                                song.setSize320(songJo.optInt(""));
                                song.setSqHash(songJo.optString("sqhash", ""));
                                song.setSqSize((long) songJo.optInt("sqfilesize"));
                                song.setFeeType(songJo.optInt("feetype"));
                                song.setTopic(songJo.optString("topic"));
                                song.setRemark(songJo.optString("remark", ""));
                                String sizableCover = songJo.optString("album_sizable_cover");
                                // Same cover rule as SongParser, but the size is fixed at 240 and
                                // "album" is used when there is no placeholder.
                                if (TextUtils.isEmpty(sizableCover) || !sizableCover.contains("{size}")) {
                                    song.setImgUrl("album");
                                } else {
                                    sizableCover = sizableCover.replace("{size}", "240");
                                    song.setImgUrl(sizableCover);
                                }
                                // No singer key is read here; the name comes from the song's own
                                // getParsedSingerName.
                                song.setSingerName(song.getParsedSingerName());
                                song.setPrivileges(
                                        songJo.optInt("privilege"),
                                        songJo.optInt(""),
                                        songJo.optInt("sqprivilege"));

                                // Only isfirst == 1 marks the song as a first release.
                                song.setFirstPublish(songJo.optInt("isfirst") == 1);
                                song.setHasAccompany(songJo.optInt("has_accompany", 0));
                                song.setFirst(songJo.optInt("first"));
                                song.setSourceFlag(1);
                                song.setAlbumIdString(songJo.optString("album_id"));
                                MusicTransParamUtils.applyTransParam(songJo, song);
                                // 单曲type
                                song.setRpType(songJo.optString("rp_type"));
                                song.setFailProcess(songJo.optInt("fail_process", 0));
                                song.setPayType(songJo.optInt("pay_type", 0));
                                song.setExtraFlag(songJo.optInt("", -1));
                                // The source id comes from DisplayUtils, whereas SongParser uses
                                // the album id it is given.
                                song.setSourceId(DisplayUtils.getSourceId());
                                try {
                                    // getInt throws when inlist is missing, unlike the optInt in
                                    // SongParser. The exception is logged and inList keeps its
                                    // default.
                                    int inlist = songJo.getInt("inlist");
                                    if (inlist == 0) {
                                        song.setInList(-1);
                                    } else {
                                        song.setInList(1);
                                    }
                                } catch (Exception e) {
                                    DebugLog.printException(e);

                                }
                                if (DebugLog.isDebug)
                                    DebugLog.logDebug("" + song.getDebugInfo());
                                songs.add(song);
                            }
                        }
                        item.songs = songs;
                        entity.specialItems.add(item);
                    }
                }
                return true;
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
            return false;
        }

    }

    /**
     * Source-only retention: this is just a compile-time holder for module id constants. Module 5
     * turns on MV support in the converter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModulePage {
        int PAGE_KUGOU_X = 5;
    }

}
