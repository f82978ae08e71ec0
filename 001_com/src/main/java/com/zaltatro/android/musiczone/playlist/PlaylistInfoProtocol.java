/*
 * Fetches one playlist's info over HTTP and returns it as an RxJava Observable of
 * PlaylistNewResult. getPlaylistInfo stores its arguments in fields and then, depending on
 * PlaylistUtils.isFeatureEnabled(), calls buildNewRequest or buildLegacyRequest. Each builder
 * fills the shared retrofit and params fields and either requestBody or bodyParams, so a builder
 * must run only after those fields are set. The newer path signs a JSON body, posts it through
 * postBody and parses the reply with PlaylistResultConverterFactory and parsePlaylistInfo. The
 * legacy path signs an MD5 over device and app values, posts a map body and lets Gson map the
 * reply.
 */
package com.zaltatro.android.musiczone.playlist;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.PlaylistWithGlobal;
import com.zaltatro.android.mymusic.playlist.PlaylistUtils;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistNewResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * desc：获取歌单信息
 */
public class PlaylistInfoProtocol {

    /**
     * Request inputs written by getPlaylistInfo and read by the builders; buildLegacyRequest may
     * overwrite globalCollectionId.
     */
    private String globalCollectionId;
    private int specialId;
    private long userId;
    private boolean throughCache;

    /**
     * Per-call request state written by the builders; requestBody is set only by the newer path
     * and bodyParams only by the legacy path.
     */
    private Retrofit retrofit;
    private Map<String, String> params;
    private RequestBody requestBody;
    private Map<String,String> bodyParams;

    /**
     * Selects a path with PlaylistUtils.isFeatureEnabled(); the returned Observable from
     * Retrofit's RxJava adapter sends the request only when subscribed.
     */
    public rx.Observable<PlaylistNewResult> getPlaylistInfo(String globalCollectionId, int specialId, long userId, boolean throughCache, String debugTag) {
        this.globalCollectionId = globalCollectionId;
        this.specialId = specialId;
        this.userId = userId;
        this.throughCache = throughCache;

        // The start time is used only for the debug timing log on the newer path.
        long t0 = System.currentTimeMillis();

        if (PlaylistUtils.isFeatureEnabled()) {
            buildNewRequest();
            long t1 = System.currentTimeMillis();
            if (DebugLog.isEnabled()) {
                DebugLog.print("devPlaylistTime", "歌单信息接口 初始化数据时间：" + (t1 - t0));
            }
            return retrofit.create(PlaylistApi.class).postBody(params, requestBody);
        }
        buildLegacyRequest();
        return retrofit.create(PlaylistApi.class).postParams(params, bodyParams);
    }

    /**
     * The endpoint comes from a config key with a built-in fallback address and is handed to
     * EndpointCallFactory; the replies are decoded by PlaylistResultConverterFactory.
     */
    public void buildNewRequest() {
        //创建Retrofit实例
        retrofit = new Retrofit.Builder()
                .addConverterFactory(PlaylistResultConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.listenSpecialmoduleUrlCollectionV2,
                        "https://pubsongs.musicapp.example/v1/get_list_info")))
                .build();


        // Builds {"data":[{"userid":..,"specialid":..}]} and adds global_collection_id only when
        // it is non-empty; userId 42 and specialId 7 with no id give
        // {"data":[{"userid":42,"specialid":7}]}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("specialid", specialId);
            if (!TextUtils.isEmpty(globalCollectionId)) {
                jsonObject.put("global_collection_id", globalCollectionId);
            }
        } catch (JSONException e) {
            // A put failure is only printed, so the request still goes out with whatever keys were
            // added.
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);

        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params = RequestParamsBuilder.create()
                .withDefaults()
                .build();
        // The body is turned into a string once so the same text is both signed and sent; any
        // change to the sent body must keep them identical.
        String kt = dataObject.toString();
        // The signature input is the joined default params followed by the body text; signature is
        // added to params only afterwards, so it is not part of its own input.
        String signature = NetworkUrls.getSignature(NetworkUrls.joinParams(params) + kt);
        params.put("signature", signature);
        requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), kt);
    }

    /**
     * When globalCollectionId is null or empty it becomes the specialId as text (specialId 7 gives
     * "7"); this overwrites the field, so the value persists on this instance.
     */
    public void buildLegacyRequest() {
        if (TextUtils.isEmpty(globalCollectionId)) {
            globalCollectionId = String.valueOf(specialId);
        }

        retrofit = new Retrofit.Builder()
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.listenSpecialmoduleUrlCollection,
                        "http://kmr.musicapp.example/container/v2/collection")))
                .build();

        // 初始化请求参数
        params = new HashMap<>();
        String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        String clientVer = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        // Client time is in whole seconds, and the same value goes into both the signature and the
        // clienttime parameter.
        String clientTime = String.valueOf(System.currentTimeMillis() / 1000L);
        String signBefore = appId + appKey + clientVer + clientTime;

        Md5Helper md5Helper = new Md5Helper();
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String uuid = CommonSettingPrefs.getInstance().getUuid();
        String dfid = CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("global_collection_ids", globalCollectionId);
            jsonObject.put("is_publish", "");
            jsonObject.put("through_cache", String.valueOf(throughCache ? 1 : 0));
        } catch (Exception e) {
            DebugLog.printException(e);
        }

        // A TreeMap iterates keys alphabetically (global_collection_ids, is_publish,
        // through_cache), the same key order as the hand-built jsonData string that enters the
        // signature.
        bodyParams = new TreeMap<>();
        bodyParams.put("global_collection_ids", globalCollectionId);
        bodyParams.put("is_publish", "");
        bodyParams.put("through_cache", String.valueOf(throughCache ? 1 : 0));

        String throughCacheStr = String.valueOf(throughCache ? 1 : 0);
        // The JSON is assembled by hand so that its exact text is fixed; globalCollectionId "7"
        // with throughCache true gives
        // {"global_collection_ids":"7","is_publish":"","through_cache":"1"}.
        String jsonData = "{\"global_collection_ids\":\"" + globalCollectionId +
                "\",\"is_publish\":\"\",\"through_cache\":\"" + throughCacheStr + "\"}";

        // The sign string joins name=value pairs in alphabetical key order without separators and
        // then appends jsonData.
        String singBody = "appid=" + appId + "clienttime=" + clientTime + "clientver=" + clientVer +
                "dfid=" + dfid + "mid=" + mid + "uuid=" + uuid +
                jsonData;

        DebugLog.log("devsignture", "PlaylistInfoNewProtocol - signature:" + singBody);
        // The signature is the MD5 of appKey, the sign string and appKey again; appKey itself is
        // not sent as a parameter.
        String signature = md5Helper.getMd5(appKey + singBody + appKey);

        // The query carries exactly the values that were signed plus the signature, so their
        // values here must match those used above.
        params.put("appid", appId);
        params.put("clientver", clientVer);
        params.put("clienttime", clientTime);
        params.put("mid", mid);
        params.put("uuid", uuid);
        params.put("dfid", dfid);
        params.put("signature", signature);
    }

    /**
     * Fills res in place and returns early, leaving res as it was, on empty input or empty data;
     * on a non-1 status it sets only status and error_code.
     */
    public static void parsePlaylistInfo(String dataStr, PlaylistNewResult res) {
        if (TextUtils.isEmpty(dataStr)) {
            return;
        }
        try {
            JSONObject dataObj = new JSONObject(dataStr);
            // getString throws when status is missing, and the catch below then leaves res
            // unchanged.
            if (dataObj.getString("status") == null) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.log("dev_pubsong", "get List info : "
                        + dataStr);
            }

            // A status of 1 is the success case; every other value stops parsing after error_code
            // is recorded.
            res.status = dataObj.optInt("status");
            if (res.status != 1) {
                res.error_code = dataObj.optInt("error_code");
                return;
            }

            JSONArray dataArray = dataObj
                    .optJSONArray("data");
            if (dataArray == null || dataArray.length() <= 0) {
                return;
            }
            int len = dataArray.length();
            if (len > 0) {
                List<PlaylistWithGlobal> list = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    JSONObject data = dataArray.optJSONObject(i);
                    PlaylistWithGlobal mPlaylist = new PlaylistWithGlobal();
                    // The opt getters return "" or 0 for missing keys, so absent fields produce
                    // defaults rather than errors.
                    mPlaylist.global_collection_id = data
                            .optString("global_collection_id");
                    mPlaylist.collection_name = data.optString("name");
                    mPlaylist.collection_id = data.optInt("specialid");
                    mPlaylist.parent_global_collection_id = data
                            .optString("parent_global_collection_id");
                    mPlaylist.sourceType = data.optInt("source");
                    mPlaylist.intro = data.optString("intro");
                    mPlaylist.list_id = data.optInt("listid");
                    mPlaylist.flexible_cover = data.optString("pic");
                    mPlaylist.is_publish = data.optInt("is_publish");
                    mPlaylist.is_feature = data.optInt("is_featured");
                    mPlaylist.user_id = data.optLong("list_create_userid");
                    mPlaylist.user_name = data
                            .optString("list_create_username");
                    mPlaylist.audio_total = data.optInt("count");
                    mPlaylist.user_avatar = data
                            .optString("create_user_pic");
                    mPlaylist.tagsStr = data.optString("tags");
                    {
                        mPlaylist.cloudlist_id = data.optInt("list_create_listid");
                        mPlaylist.list_create_gid = data
                                .optString("list_create_gid");
                    }

                    JSONArray tagsArray = data.optJSONArray("musiclib_tags");
                    if (tagsArray != null && tagsArray.length() > 0) {
                        int tagsLen = tagsArray.length();
                        List<PlaylistWithGlobal.TagsGlobal> tagsList = new ArrayList<>();
                        for (int t = 0; t < tagsLen; t++) {
                            JSONObject tagsData = tagsArray.optJSONObject(t);
                            PlaylistWithGlobal.TagsGlobal tagsGlobal = new
                                    PlaylistWithGlobal.TagsGlobal();
                            tagsGlobal.tag_id = tagsData.optInt("tag_id");
                            tagsGlobal.parent_tag_id = tagsData
                                    .optInt("parent_id");
                            tagsGlobal.tag_name = tagsData.optString("tag_name");
                            // is_publish is derived here and not read from JSON: tag_id 5 gives 1,
                            // while a missing tag_id (0) gives 0.
                            tagsGlobal.is_publish = tagsGlobal.tag_id > 0 ? 1 : 0;
                            tagsList.add(tagsGlobal);
                        }
                        // tags is assigned only when musiclib_tags is present and non-empty;
                        // otherwise the field keeps its default.
                        mPlaylist.tags = tagsList;
                    }

                    {
                        JSONArray plistArray = data
                                .optJSONArray("plist");
                        if (plistArray != null && plistArray.length() > 0) {
                            int multiLen = plistArray.length();
                            List<PlaylistWithGlobal.MultiGlobal> multilist = new
                                    ArrayList<>();
                            for (int s = 0; s < multiLen; s++) {
                                JSONObject plistObj = plistArray
                                        .optJSONObject(s);
                                PlaylistWithGlobal.MultiGlobal multiGlobal = new
                                        PlaylistWithGlobal.MultiGlobal();

                                multiGlobal.global_collection_id = plistObj
                                        .optString("global_collection_id");
                                multiGlobal.periodical_date = plistObj.optString(
                                        "periodical_date");
                                multiGlobal.count = plistObj.optInt(
                                        "song_count");
                                multiGlobal.sort = plistObj.optInt("sort");
                                multiGlobal.title = plistObj.optString("title");

                                multilist.add(multiGlobal);
                            }
                            // plist is likewise set only for a non-empty plist array.
                            mPlaylist.plist = multilist;
                        }
                    }
                    mPlaylist.percount = data.optInt("per_count");
                    mPlaylist.ugc_talent_review = data.optInt("ugc_talent_review");
                    mPlaylist.is_pri = data.optInt("is_pri");
                    list.add(mPlaylist);
                }

                // res.data is assigned only once, after every item has been built.
                res.data = list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes every response type this Retrofit instance asks for into PlaylistNewResult through
     * parsePlaylistInfo; it is registered only by buildNewRequest.
     */
    public static class PlaylistResultConverterFactory extends Converter.Factory {
        public static PlaylistResultConverterFactory create(){
            return new PlaylistResultConverterFactory();
        }

        @Nullable

        @Override
        public Converter<ResponseBody, PlaylistNewResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, PlaylistNewResult>() {
                @Nullable
                @Override
                public PlaylistNewResult convert(ResponseBody value) throws IOException {
                    // Reads the whole body as a string; a malformed or unsuccessful payload does
                    // not throw here and instead yields a result with default fields.
                    String dataStr = value.string();
                    PlaylistNewResult result = new PlaylistNewResult();
                    parsePlaylistInfo(dataStr,result);

                    return result;
                }
            };
        }
    }

    /**
     * Both calls POST to the base URL itself, with params in the query string; postParams' map is
     * serialized by the Gson converter, while postBody sends the prepared RequestBody as is.
     */
    private interface PlaylistApi {
        @POST(".")
        rx.Observable<PlaylistNewResult> postParams(@QueryMap Map<String, String> params, @Body Map<String, String> body);

        @POST(".")
        rx.Observable<PlaylistNewResult> postBody(@QueryMap Map<String, String> params, @Body RequestBody body);
    }
}
