/*
 * Fetches one page of songs for a tag id with a blocking Retrofit call and turns the JSON reply
 * into a ViperSingleSongEntity. loadSongs creates a new entity and a new Retrofit instance whose
 * converter factory is bound to that entity, so parsing fills the entity and Retrofit returns it
 * as the body. The outcome of each call, success or exception, is stored in requestCall, replacing
 * the previous one.
 */
package com.zaltatro.hw.biz.repo.recommend;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.hw.app.breakin.upload.params.CommonParams;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;
import com.zaltatro.hw.biz.repo.entity.ViperSingleSongEntity;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public class SingleSongListLoader {

    public String protocolName = "ViperSingleSongListProtocol";

    /**
     * Network task record of the latest loadSongs call, taken from the response or from the thrown
     * exception.
     */
    private NetTaskInfo requestCall;

    /**
     * Blocks the calling thread. Returns null when execute throws or when Retrofit gives no body,
     * as for a non-2xx status; otherwise it returns the converter's entity.
     */
    public ViperSingleSongEntity loadSongs(int tagId, int page) {
        String[] urls = NetworkUrls.getUrl(AppConfigKeys.listenViperGetSingleSongData, "https://hifi.example/v1/hifi/song");
        final ViperSingleSongEntity entity = new ViperSingleSongEntity();

        // The converter holds the entity created above, so each call needs its own Retrofit
        // instance; a shared one would fill the same object across calls.
        Retrofit.Builder retrofit = new Retrofit.Builder()
                .addConverterFactory(new ResponseConverterFactory(entity))
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(urls))
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create());

        SingleSongApi request = retrofit.build().create(SingleSongApi.class);
        Call<ViperSingleSongEntity> call;
        Response<ViperSingleSongEntity> response = null;
        try {
            // A TreeMap keeps keys sorted, so the query string goes out in alphabetical key order
            // whatever the insertion order.
            TreeMap<String, Object> deliveryMap = new TreeMap<>();
            CommonParams.fillCommonParams(deliveryMap);
            deliveryMap.put("type", tagId);
            deliveryMap.put("page", page);
            deliveryMap.put("size", 50);
            call = request.fetchSongs(CloudPlaylistManager.getUserHeaders(), deliveryMap);
            response = call.execute();
            requestCall = NetworkUrls.fromResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            requestCall = NetworkUrls.fromException(e);
        }
        return response != null ? response.body() : null;
    }

    public interface SingleSongApi {
        /**
         * The path "." resolves to the base URL itself, so the target is whatever
         * EndpointCallFactory supplies.
         */
        @GET(".")
        Call<ViperSingleSongEntity> fetchSongs(@HeaderMap Map<String, String> headers,
                                  @QueryMap Map<String, Object> map);
    }

    /**
     * Ignores the requested type and annotations and returns the same converter for every
     * response, which fits SingleSongApi's single method.
     */
    public class ResponseConverterFactory extends Converter.Factory {


        private ViperSingleSongEntity entity;
        public ResponseConverterFactory(ViperSingleSongEntity entity){
            this.entity = entity;
        }

        @Override
        public Converter<ResponseBody, ViperSingleSongEntity> responseBodyConverter(final Type type,
                                                                Annotation[] annotations,
                                                                Retrofit retrofit) {
            return new Converter<ResponseBody, ViperSingleSongEntity>() {
                @Override
                public ViperSingleSongEntity convert(ResponseBody responseBody) throws IOException {
                    String content = responseBody.string();
                    try {
                        // An empty body returns the entity untouched, with neither data nor error
                        // set.
                        if (TextUtils.isEmpty(content)) {
                            return entity;
                        }
                        JSONObject json = new JSONObject(content);
                        // Only status 1 counts as success; any other value, including a missing
                        // status read as 0, fills the error fields instead.
                        int status = json.optInt("status");
                        if (status == 1) {
                            JSONArray data = json.optJSONArray("data");
                            List<ViperRecommSingleEntity> entities = new ArrayList<>();
                            // Non-object entries are skipped, so [{...}, 5, {...}] yields two
                            // songs; a missing or empty array still sets an empty list.
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.optJSONObject(i);
                                    if (null != object) {
                                        entities.add(parseRecommSingle(object));
                                    }
                                }
                            }
                            entity.setData(entities);
                        } else {
                            entity.setErrorCode(json.optInt("error_code"));
                            entity.setErrorMsg(json.optString("error_msg"));
                        }
                    } catch (Exception e) {
                        // Malformed JSON is logged and the entity is returned without data or
                        // error, since setData runs only after parsing.
                        DebugLog.printStackTrace(e);
                    }
                    return entity;
                }
            };
        }

        /**
         * Missing fields take the opt defaults: 0 for the id and an empty string for the text
         * fields.
         */
        private ViperRecommSingleEntity parseRecommSingle(JSONObject object){
            ViperRecommSingleEntity entity = new ViperRecommSingleEntity();
            entity.setMixSongId(object.optLong("mix_song_id"));
            entity.setName(object.optString("song_name"));
            entity.setSignerName(object.optString("signer_name"));
            entity.setAlbumCover(object.optString("album_cover"));
            return entity;
        }
    }

}
