/*
 * Fetches playlist info with one synchronous signed POST and parses the JSON reply into
 * BasicPlaylistResult. fetchPlaylist stores the ids, then buildRequest places a fresh Retrofit
 * instance, the JSON body and the signed query map in fields, and the call runs on the calling
 * thread. The response body passes through ResultConverterFactory, which hands the raw text to
 * parseResponse instead of a generic JSON mapper. An HTTP error or missing body yields a default
 * result with status 0.
 */
package com.zaltatro.android.app.basic.data;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.PlaylistWithGlobal;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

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
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class PlaylistRequest {
    /**
     * Every fetch rewrites these shared fields through buildRequest, so one instance should not
     * run two fetches at the same time.
     */
    private int playlistId;
    private String globalId;
    private Retrofit retrofit;
    private Map<String, String> params;
    private RequestBody requestBody;

    public BasicPlaylistResult fetchPlaylist(String globalId, int playlistId) throws IOException {
        this.globalId = globalId;
        this.playlistId = playlistId;
        buildRequest();
        PlaylistApi api = retrofit.create(PlaylistApi.class);
        Response<BasicPlaylistResult> response = api.getListInfo(params, requestBody).execute();
        // A non-2xx reply or missing body returns a fresh result with status 0 and null data,
        // which BasicPlaylistLoader treats as failure.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        }
        return new BasicPlaylistResult();
    }

    public void buildRequest() {
        // The endpoint URL comes from app config, with the literal as fallback, and is handed to
        // EndpointCallFactory; a new Retrofit instance is built on every call.
        retrofit = new Retrofit.Builder().addConverterFactory(ResultConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.listenSpecialmoduleUrlCollectionV2, "https://songlist.example/v1/get_list_info"))).build();

        // The body is {"data":[{"specialid":id,"global_collection_id":gid}]}. The global id key is
        // left out when gid is empty, while specialid is always sent, even when it is 0.
        JSONObject object = new JSONObject();
        try {
            object.put("specialid", this.playlistId);
            if (!TextUtils.isEmpty(globalId)) {
                object.put("global_collection_id", globalId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array = new JSONArray();
        array.put(object);
        JSONObject data = new JSONObject();
        try {
            data.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params = RequestParamsBuilder.create().withDefaults().build();
        String jsonBody = data.toString();
        // The signature covers the default query parameters joined together followed by the exact
        // JSON body text, so the body sent must be this same string.
        String query = NetworkUrls.joinParams(params) + jsonBody;
        String signature = NetworkUrls.getSignature(query);
        params.put("signature", signature);
        requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonBody);
    }

    private interface PlaylistApi {
        /**
         * Query parameters carry the defaults plus the signature; the playlist ids travel only in
         * the JSON body.
         */
        @POST(".")
        Call<BasicPlaylistResult> getListInfo(@QueryMap Map<String, String> params, @Body RequestBody body);
    }

    /**
     * Returns a BasicPlaylistResult whatever type is requested, reading the whole body as a string
     * and filling a new result through parseResponse.
     */
    public static class ResultConverterFactory extends Converter.Factory {

        public static ResultConverterFactory create() {
            return new ResultConverterFactory();
        }

        @Nullable
        @Override
        public Converter<ResponseBody, BasicPlaylistResult> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, BasicPlaylistResult>() {
                @Nullable
                @Override
                public BasicPlaylistResult convert(ResponseBody body) throws IOException {
                    String responseBody = body.string();
                    BasicPlaylistResult result = new BasicPlaylistResult();
                    parseResponse(responseBody, result);
                    return result;
                }
            };
        }
    }

    /**
     * Fills the given result in place and never throws JSONException. Empty input leaves status 0,
     * a missing status key is caught, and a non-1 status records error_code and leaves data null.
     */
    public static void parseResponse(String response, BasicPlaylistResult response2) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(response);
            String status = object.getString("status");
            if (status == null) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.log("dev_pubsong", "get List info : " + response);
            }
            response2.status = object.optInt("status");
            int status1 = response2.status;
            if (status1 != 1) {
                response2.error_code = object.optInt("error_code");
                return;
            }

            JSONArray dataArray = object.optJSONArray("data");
            if (dataArray == null || dataArray.length() <= 0) {
                return;
            }
            int count = dataArray.length();
            // data is assigned only after every element is parsed, so a JSONException partway
            // leaves status 1 with null data, which BasicPlaylistLoader reports as empty state 5.
            if (count > 0) {
                List<PlaylistWithGlobal> dataList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = dataArray.optJSONObject(i);
                    PlaylistWithGlobal listwithGlobal = new PlaylistWithGlobal();
                    // opt reads give "" or 0 for absent keys, so missing fields do not fail the
                    // parse.
                    listwithGlobal.global_collection_id = obj.optString("global_collection_id");
                    listwithGlobal.collection_name = obj.optString(
                            "name");
                    listwithGlobal.collection_id = obj.optInt("specialid");
                    listwithGlobal.parent_global_collection_id = obj
                            .optString("parent_global_collection_id");
                    listwithGlobal.sourceType = obj.optInt("source");
                    listwithGlobal.intro = obj.optString("intro");
                    listwithGlobal.list_id = obj.optInt("listid");
                    listwithGlobal.flexible_cover = obj.optString("pic");
                    listwithGlobal.is_publish = obj.optInt("is_publish");
                    listwithGlobal.is_feature = obj.optInt("is_featured");
                    listwithGlobal.user_id = obj.optLong("list_create_userid");
                    listwithGlobal.user_name = obj
                            .optString("list_create_username");
                    listwithGlobal.audio_total = obj.optInt("count");
                    listwithGlobal.user_avatar = obj.optString("create_user_pic");
                    listwithGlobal.tagsStr = obj.optString("tags");
                    listwithGlobal.cloudlist_id = obj
                            .optInt("list_create_listid");
                    listwithGlobal.list_create_gid = obj
                            .optString("list_create_gid");
                    JSONArray tagarry = obj.optJSONArray("musiclib_tags");
                    if (tagarry != null && tagarry.length() > 0) {
                        int len = tagarry.length();
                        List<PlaylistWithGlobal.TagsGlobal> taglist = new ArrayList<>();
                        for (int j = 0; j < len; j++) {
                            JSONObject tagobj = tagarry.optJSONObject(j);
                            PlaylistWithGlobal.TagsGlobal item = new PlaylistWithGlobal.TagsGlobal();
                            item.tag_id = tagobj.optInt("tag_id");
                            item.parent_tag_id = tagobj.optInt("parent_id");
                            item.tag_name = tagobj.optString("tag_name");
                            // Derived flag: a positive tag_id marks the tag published, e.g. tag_id
                            // 12 gives 1 and a missing tag_id (0) gives 0.
                            item.is_publish = item.tag_id > 0 ? 1 : 0;
                            taglist.add(item);
                        }
                        listwithGlobal.tags = taglist;
                    }
                    // Each plist entry becomes a MultiGlobal with its own global id, song count,
                    // sort key, title and periodical date.
                    JSONArray plistarray = obj.optJSONArray("plist");
                    if (plistarray != null && plistarray.length() > 0) {
                        int lena = plistarray.length();
                        List<PlaylistWithGlobal.MultiGlobal> mlist = new ArrayList<>();
                        for (int j = 0; j < lena; j++) {
                            JSONObject mobj = plistarray.optJSONObject(j);
                            PlaylistWithGlobal.MultiGlobal item = new PlaylistWithGlobal.MultiGlobal();
                            item.global_collection_id = mobj
                                    .optString("global_collection_id");
                            item.periodical_date = mobj
                                    .optString("periodical_date");
                            item.count = mobj.optInt("song_count");
                            item.sort = mobj.optInt("sort");
                            item.title = mobj.optString("title");
                            mlist.add(item);
                        }
                        listwithGlobal.plist = mlist;
                    }
                    listwithGlobal.percount = obj.optInt("per_count");
                    listwithGlobal.ugc_talent_review = obj.optInt("ugc_talent_review");
                    listwithGlobal.is_pri = obj.optInt("is_pri");
                    dataList.add(listwithGlobal);
                }
                response2.data = dataList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
