/*
 * Loads the home recommendation sections in one GET request and parses them into one
 * ViperRecommEntity. The "modules" query value is sent as given. fetchRecommendations creates the
 * entity first and hands it to ViperRecommConverterFactory. That converter passes it to
 * parseResponse, which reads the combined reply and sends each module's body to the parser for new
 * discs, new songs or hot songs. The network trace of the latest fetch is kept in netTrace, taken
 * from either the response or the exception.
 */
package com.zaltatro.hw.biz.repo.recommend;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.swr.CacheKeyIgnoreQueryParams;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.hw.app.breakin.upload.params.CommonParams;
import com.zaltatro.hw.biz.repo.entity.ViperRecommEntity;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;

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
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ViperRecommProtocol {
    public String protocolName = "ViperRecommDataProtocol";
    /**
     * Replaced on every fetch: taken from the response on success, from the exception on failure.
     */
    private NetTaskInfo netTrace;

    /**
     * Returns the body Retrofit produced, which is the entity created below once filled. Returns
     * null when the call throws.
     */
    public ViperRecommEntity fetchRecommendations(String modules) {
        String[] baseUrl = NetworkUrls.getUrl(AppConfigKeys.LISTEN_CATEGORYMODULE_URL_TAGSPECIAL, "https://viperhifi" +
                ".zaltatro.com/v1/hifi/home");
        // Created before the call and passed to the converter, so the converter fills this same
        // instance.
        ViperRecommEntity entity = new ViperRecommEntity();
        ViperRecommApi api = new Retrofit.Builder()
                .addConverterFactory(new ViperRecommConverterFactory(entity))
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(baseUrl))
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .build()
                .create(ViperRecommApi.class);
        Response<ViperRecommEntity> response = null;
        try {
            // TreeMap keeps the keys in sorted order, so the common parameters and "modules" go
            // into the query alphabetically.
            TreeMap<String, Object> params = new TreeMap<>();
            CommonParams.fillCommonParams(params);
            params.put("modules", modules);
            response = api.requestRecommendations(CloudPlaylistManager.getUserHeaders(), params).execute();
            // Set only after execute() returns. A thrown call takes the catch branch instead.
            netTrace = NetworkUrls.fromResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            netTrace = NetworkUrls.fromException(e);
        }
        return response != null ? response.body() : null;
    }

    /**
     * Reads the "data.list" array of a module body. The list is stored even when the body's status
     * is not 1, in which case it is empty. Only an exception leaves newDisc untouched.
     */
    private static void parseNewDiscs(ViperRecommEntity entity, String body) {
        try {
            List<ViperRecommSingleEntity> game = new ArrayList<>();
            JSONObject data = new JSONObject(body);
            if (data.optInt("status") == 1) {
                JSONObject dataObj = data.optJSONObject("data");
                if (dataObj != null) {
                    JSONArray list = dataObj.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        JSONObject item;
                        for (int i = 0; i < list.length(); i++) {
                            item = list.optJSONObject(i);
                            if (item != null) {
                                ViperRecommSingleEntity singleEntity = new ViperRecommSingleEntity();
                                singleEntity.setAlbumCover(item.optString("img_url"));
                                singleEntity.setAlbumId(item.optInt("album_id"));
                                singleEntity.setName(item.optString("album_name"));
                                singleEntity.setSignerName(item.optString("singer_name"));
                                singleEntity.setSingerId(item.optInt("singer_id"));
                                game.add(singleEntity);
                            }
                        }
                    }
                }
            }
            entity.setNewDisc(game);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * Missing numbers default to 0 and missing strings default to empty through optLong and
     * optString.
     */
    private static ViperRecommSingleEntity parseSingleSong(JSONObject item) {
        ViperRecommSingleEntity singleEntity = new ViperRecommSingleEntity();
        singleEntity.setMixSongId(item.optLong("mix_song_id"));
        singleEntity.setName(item.optString("song_name"));
        singleEntity.setSignerName(item.optString("signer_names"));
        singleEntity.setAlbumCover(item.optString("album_cover"));
        singleEntity.setQuality(item.optLong("quality"));
        return singleEntity;
    }

    /**
     * Expects the module body to be a bare JSON array. Anything else throws, gets logged, and
     * leaves newSingSong as it was.
     */
    private static void parseNewSongs(ViperRecommEntity entity, String body) {
        try {
            JSONArray data = new JSONArray(body);
            JSONObject item;
            List<ViperRecommSingleEntity> songs = new ArrayList<>();
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    item = data.optJSONObject(i);
                    if (item != null) {
                        songs.add(parseSingleSong(item));
                    }
                }
            }
            entity.setNewSingSong(songs);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * Same rules as parseNewSongs, but the result goes into hotSingSong.
     */
    private static void parseHotSongs(ViperRecommEntity entity, String body) {
        try {
            JSONArray data = new JSONArray(body);
            JSONObject item;
            List<ViperRecommSingleEntity> songs = new ArrayList<>();
            if (data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    item = data.optJSONObject(i);
                    if (item != null) {
                        songs.add(parseSingleSong(item));
                    }
                }
            }
            entity.setHotSingSong(songs);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * Fills and returns the given entity rather than a new one. Empty input returns it unchanged.
     * Otherwise the raw response text is stored in the entity's tabTitle before parsing.
     */
    public static ViperRecommEntity parseResponse(String contentStr, ViperRecommEntity entity) {
        try {
            if (TextUtils.isEmpty(contentStr)) {
                return entity;
            }
            entity.tabTitle = contentStr;
            JSONObject data = new JSONObject(contentStr);
            // A top-level status other than 1 stores the error code and message, and no module is
            // parsed.
            if (data.optInt("status") == 1) {
                JSONObject obj = data.optJSONObject("data");
                if (obj != null) {
                    JSONArray resp = obj.optJSONArray("responses");
                    if (resp != null && resp.length() > 0) {
                        String body;
                        for (int i = 0; i < resp.length(); i++) {
                            JSONObject item = resp.optJSONObject(i);
                            if (item != null) {
                                String module = item.optString("module");
                                int status = item.optInt("status");
                                body = item.optString("body");
                                // A module with an empty body is skipped, whatever its name or
                                // status.
                                if (!TextUtils.isEmpty(body)) {
                                    // "new_disc" is parsed whatever the module's own status is.
                                    // "new" and "hot" need status 1, and any other module name is
                                    // ignored.
                                    if ("new_disc".equals(module)) {
                                        parseNewDiscs(entity, body);
                                        continue;
                                    }
                                    if ("new".equals(module)) {
                                        if (status == 1) {
                                            parseNewSongs(entity, body);
                                        }
                                        continue;
                                    }
                                    if ("hot".equals(module) && status == 1) {
                                        parseHotSongs(entity, body);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                entity.setErrorCode(data.optInt("error_code"));
                entity.setErrorMsg(data.optString("error_msg"));
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return entity;
    }

    /**
     * A non-static inner class, so each instance belongs to a protocol object. The entity is fixed
     * at construction, and fetchRecommendations creates one factory per fetch.
     */
    public class ViperRecommConverterFactory extends Converter.Factory {
        private ViperRecommEntity entity;

        public ViperRecommConverterFactory(ViperRecommEntity entity) {
            this.entity = entity;
        }

        @Override
        public Converter<ResponseBody, ViperRecommEntity> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, ViperRecommEntity>() {
                @Override
                public ViperRecommEntity convert(ResponseBody value) throws IOException {
                    // Every conversion fills the same entity given to this factory, not a new one.
                    return parseResponse(value.string(), entity);
                }
            };
        }
    }

    /**
     * Sends the request to the base URL. The addresses come from the list given to the call
     * factory.
     */
    public interface ViperRecommApi {
        @GET(".")
        @CacheKeyIgnoreQueryParams(names = {"key", "clienttime"})
        Call<ViperRecommEntity> requestRecommendations(@HeaderMap Map<String, String> headers,
                                                       @QueryMap Map<String, Object> params);
    }
}
