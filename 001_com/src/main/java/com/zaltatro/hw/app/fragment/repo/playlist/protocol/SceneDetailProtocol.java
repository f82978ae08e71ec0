/*
 * Fetches one scene theme's song list and theme details from the recommendation service and turns
 * the JSON reply into a SceneDetailResponse. fetchSceneDetail builds a Retrofit client whose
 * converter is SceneDetailConverterFactory. It has SceneDetailRequest.prepare assemble the signed
 * JSON body and query map, then posts them synchronously through SceneDetailApi. The converter
 * runs parseDetail on the raw body, filling status, themeId, songs and playlist. The
 * "KEY_SCENE_DETAIL_UPLOAD" time in PersonFmPrefs is shared: prepare reads it to decide whether to
 * attach the client playlist, and fetchSceneDetail writes it after a successful reply.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.protocol;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.BaseRequestParams;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillSongParser;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.android.app.personalfm.UploadDataPresenter;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;
import com.zaltatro.hw.app.fragment.repo.playlist.util.PersonFmPrefs;
import com.zaltatro.hw.app.fragment.repo.playlist.util.SignedRequestParams;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class SceneDetailProtocol extends BaseRequestParams {

    /**
     * Blocks the calling thread, since execute() waits until the reply is parsed. Returns null
     * when any exception is thrown, including network failures. Otherwise it returns body(), which
     * Retrofit leaves null for a non-2xx reply, and which may carry a status other than 1 with no
     * songs.
     */
    public SceneDetailResponse fetchSceneDetail(Context context,
                                                int themeId,
                                                String pageId) {
        // The converter factory receives pageId as the source tag handed to parseDetail. The
        // endpoint URL looked up for the theme song-list config key goes to EndpointCallFactory,
        // and the API path "." is resolved against EndpointCallFactory.BASE.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(SceneDetailConverterFactory.of(pageId)).addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.LISTEN_RECOMMENDMODULE_URL_THEMESPECIAL_GET_SONG_LIST_V2, "http://rec-api.example/v2/gettheme_songidlist")))
                .build();
        Map<String, String> headers = buildCommonParams();
        headers.put("Content-Encoding", "gzip");
        SceneDetailRequest request = new SceneDetailRequest();
        // prepare must run before the call below, because it fills params, queryParams and
        // shouldUploadPlaylist, which are all read next.
        request.prepare(context, themeId);
        try {
            SceneDetailApi sceneDetailApi = retrofit.create(SceneDetailApi.class);
            SceneDetailResponse response = sceneDetailApi.fetch(headers, buildRequestBody(request.params.toString()), request.queryParams).execute().body();
            // The upload time is stored only after a status-1 reply, so a failed or rejected
            // request keeps the old time and the next prepare attaches the client playlist again.
            // A status-1 reply without song_list still counts here.
            if (response != null && response.status == 1) {
                if (request.shouldUploadPlaylist) {
                    PersonFmPrefs.getInstance().putLong("KEY_SCENE_DETAIL_UPLOAD", System.currentTimeMillis());
                }
            }
            return response;
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        }
    }

    /**
     * Posts the JSON body with the signed query map; the reply is decoded by
     * SceneDetailConverterFactory rather than a generic JSON converter.
     */
    private interface SceneDetailApi {
        @POST(".")
        Call<SceneDetailResponse> fetch(
                @HeaderMap Map<String, String> headers,
                @Body RequestBody body,
                @QueryMap Map<String, String> queryMap);
    }

    public static class SceneDetailConverterFactory extends Converter.Factory {

        /**
         * The pageId from fetchSceneDetail, passed to parseDetail for each song's MV.
         */
        String sourceTag;

        public static SceneDetailConverterFactory of(String sourceTag) {
            return new SceneDetailConverterFactory(sourceTag);
        }

        public SceneDetailConverterFactory(String sourceTag) {
            this.sourceTag = sourceTag;
        }

        /**
         * Returns the same converter whatever type is requested. That converter returns a new,
         * non-null SceneDetailResponse even when parseDetail fails, so callers must check status
         * rather than null.
         */
        @Nullable
        @Override
        public Converter<ResponseBody, SceneDetailResponse> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, SceneDetailResponse>() {
                @Override
                public SceneDetailResponse convert(@NonNull ResponseBody value) throws IOException {
                    String respString = value.string();
                    SceneDetailResponse sceneDetailResponse = new SceneDetailResponse();
                    parseDetail(respString, sceneDetailResponse, sourceTag);
                    return sceneDetailResponse;
                }
            };
        }

        /**
         * Fills the given response in place and returns true only when the JSON parses, status is
         * 1, and both data and song_list exist. Fields set before a failure stay set: a reply with
         * status 1 and no song_list returns false with status and themeId filled but songs null. A
         * missing theme_detail still returns true and leaves playlist null.
         */
        public static boolean parseDetail(String respString, SceneDetailResponse sceneDetailResponse, String sourceTag) {
            if (TextUtils.isEmpty(respString)) {
                return false;
            }
            try {
                JSONObject jsonObject = new JSONObject(respString);
                sceneDetailResponse.status = jsonObject.optInt("status");

                if (sceneDetailResponse.status != 1) {
                    return false;
                }

                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    return false;
                }

                // OlexpIds is passed unchanged to the parser for every song in the list.
                String olexpIds = data.optString("OlexpIds");

                //parse songs
                int themeId = data.optInt("theme_id");
                sceneDetailResponse.themeId = themeId;
                int collectTotal = data.optInt("collect_total");
                ArrayList<KGSong> songs = new ArrayList<>();
                JSONArray songJsonArray = data.optJSONArray("song_list");
                if (songJsonArray == null) {
                    return false;
                }
                for (int i = 0; i < songJsonArray.length(); i++) {
                    // getJSONObject throws on a non-object entry, which aborts the whole parse
                    // through the JSONException catch and leaves songs unset.
                    JSONObject songJsonObj = songJsonArray.getJSONObject(i);
                    KGSong song = DailyBillSongParser.parseSong(songJsonObj, true, olexpIds, false);
                    MV kgMv = new MV(sourceTag);
                    kgMv.setMvHash(song.getMvHash());
                    kgMv.setMvType(song.getMvType());
                    kgMv.setMvTrack(song.getMvTrack());
                    songs.add(song);
                }
                sceneDetailResponse.songs = songs;

                // parse playlist
                JSONObject playlistObj = data.optJSONObject("theme_detail");
                if (playlistObj == null) {
                    return true;
                }
                ScenePlaylist scenePlaylist = ScenePlaylist.parseJsonObj(playlistObj);
                // collect_total is read from data rather than from theme_detail, so it is copied
                // onto the parsed playlist here.
                scenePlaylist.setCollectCount(collectTotal);
                sceneDetailResponse.playlist = scenePlaylist;
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
    }

    /**
     * Holds the body, signed query map and upload flag for one detail fetch; every prepare call
     * overwrites all three.
     */
    public static class SceneDetailRequest {
        JSONObject params;
        Map<String, String> queryParams;
        boolean shouldUploadPlaylist;

        public void prepare(Context context, int themeId) {
            // Hashtable throws NullPointerException for a null value, so every value put below
            // must be non-null.
            Hashtable<String, Object> paramsForFmTemp = new Hashtable<>();
            String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
            String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            int versionCode = DisplayUtils.getVersionCode(context);
            long clientTime = System.currentTimeMillis();
            // The key is an MD5 of appId, appKey, version code and client time joined as strings.
            // With appId "a", appKey "b", version 100 and time 5000, the hashed text is
            // "ab1005000".
            String sign = new Md5Helper().hash(appId + appKey + String.valueOf(versionCode) + String.valueOf(clientTime));
            paramsForFmTemp.put("appid", appId);
            paramsForFmTemp.put("clientver", versionCode);
            paramsForFmTemp.put("platform", "android");
            paramsForFmTemp.put("clienttime", clientTime);
            paramsForFmTemp.put("key", sign);

            paramsForFmTemp.put("theme_id", themeId);
            paramsForFmTemp.put("module_id", "300");
            paramsForFmTemp.put("area_code", UserVipHelper.getAreaCode());
            paramsForFmTemp.putAll(FavPlaylistLoader.getCommonParams());
            long lastUploadTime = PersonFmPrefs.getInstance().getLong("KEY_SCENE_DETAIL_UPLOAD", 0L);
            // 4 * 60 * 60 * 1000 = 14,400,000 ms, so the client playlist is sent once more than
            // four hours have passed since the stored upload. With no stored time the default 0
            // makes the first request include it.
            boolean shouldUploadPlaylist = System.currentTimeMillis() - lastUploadTime > 4 * 60 * 60 * 1000;
            this.shouldUploadPlaylist = false;
            if (shouldUploadPlaylist) {
                this.shouldUploadPlaylist = true;
                paramsForFmTemp.put("client_playlist", new UploadDataPresenter().buildUploadArray(true, true));
            }
            PassRecommendArgsUtil.putCommonArgs(paramsForFmTemp);
            params = RequestBodyEncoder.toJson(paramsForFmTemp);
            // The signature is computed over the final JSON text, so this must come after every
            // put into paramsForFmTemp.
            SignedRequestParams signedRequestParams = new SignedRequestParams(params.toString(), new HashMap<String, String>());
            signedRequestParams.signParams();
            queryParams = signedRequestParams.getParams();
        }
    }

    /**
     * status is 1 on success. parseDetail fills status, themeId, songs and playlist, but never
     * signature.
     */
    public static class SceneDetailResponse {
        public int status;
        public String signature;
        public int themeId;

        public ArrayList<KGSong> songs;
        public ScenePlaylist playlist;
    }
}
