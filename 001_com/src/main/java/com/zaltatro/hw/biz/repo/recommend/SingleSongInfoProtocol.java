/*
 * Looks up full song details for a list of recommended entries by their mix song ids and returns
 * them as a SingleSongInfoEntity of KGMusic objects. fetchSongInfoBySource posts a JSON body, and
 * SingleSongInfoConverterFactory turns the reply into the entity through parseSongInfoResponse and
 * parseMusic. The caller's source value is stored in a static field and in a thread-local. Because
 * conversion happens inside execute() on the same thread, parseMusic can stamp each song with the
 * source of its own fetch. The thread-local is cleared when the fetch ends, and the static value
 * stays as last written.
 */
package com.zaltatro.hw.biz.repo.recommend;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.hw.biz.repo.entity.SingleSongInfoEntity;
import com.zaltatro.hw.biz.repo.entity.ViperRecommSingleEntity;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.Retrofit;

public class SingleSongInfoProtocol {
    /**
     * Written at the start of each fetch. parseMusic reads it only when no per-thread fetch source
     * is set.
     */
    private static int sourceType = 0;

    /** Source of the fetch running on the current thread, read by parseMusic during conversion. */
    private static final ThreadLocal<Integer> fetchSourceType = new ThreadLocal<>();

    /**
     * Uses source 0.
     */
    public static SingleSongInfoEntity fetchSongInfo(List<ViperRecommSingleEntity> params) {
        return fetchSongInfoBySource(0, params);
    }

    /**
     * Returns null when the request throws or when Retrofit gives no body, for example on a
     * non-2xx reply.
     */
    public static SingleSongInfoEntity fetchSongInfoBySource(int source, List<ViperRecommSingleEntity> params) {
        // Written before any other step. A later call on another thread overwrites this field, but
        // each thread still reads its own value through fetchSourceType.
        sourceType = source;
        String[] baseUrl = NetworkUrls.getUrl(AppConfigKeys.LISTEN_CATEGORYMODULE_URL_TAGLIST, "http://openapi.kugou" +
                ".com/kmr/v2/audio");
        // This instance has no validateEagerly, so interface problems surface when requestSongInfo
        // is called, inside the try block.
        SingleSongInfoApi api = new Retrofit.Builder()
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(baseUrl))
                .addConverterFactory(new SingleSongInfoConverterFactory())
                .build()
                .create(SingleSongInfoApi.class);
        // Built before the try block. A null list makes the loop in buildRequestBody throw, and
        // that exception is caught there, so the body becomes "{}".
        String body = buildRequestBody(params);
        Map<String, String> header = new HashMap<>();
        header.put("KG-TID", "154");
        try {
            // Set inside the try block so that the finally block always removes it. The converter
            // runs during execute() on this thread and sees the value.
            fetchSourceType.set(source);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
            // Builds the query parameters from the same body string that is posted.
            Map<String, String> map = RequestParamsBuilder.create().withBody(body).build();
            Response<SingleSongInfoEntity> response = api.requestSongInfo(header, map, requestBody).execute();
            return response.body();
        } catch (Exception e) {
            DebugLog.logError(e);
        } finally {
            fetchSourceType.remove();
        }
        return null;
    }

    /**
     * Builds the request JSON from the list. For ids 11 and 22 the body looks like
     * {"data":[{"entity_id":11},{"entity_id":22}],"fields":"base,audio_info","show_privilege":1,"all_quality":1}.
     * If an exception occurs, the object is returned as filled so far.
     */
    private static String buildRequestBody(List<ViperRecommSingleEntity> params) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (ViperRecommSingleEntity item : params) {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("entity_id", item.getMixSongId());
                array.put(jsonItem);
            }
            json.put("data", array);
            json.put("fields", "base,audio_info");
            json.put("show_privilege", 1);
            json.put("all_quality", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static KGMusic parseMusic(JSONObject item) {
        KGMusic music = null;
        try {
            music = new KGMusic();
            // If "base" exists but is not an object, base becomes null. The exception that follows
            // ends parsing early.
            if (item.has("base")) {
                JSONObject base = item.optJSONObject("base");
                music.setAlbumName(base.optString("album_name"));
                music.setSongName(base.optString("songname"));
                music.setAudioId(base.optLong("audio_id"));
                music.setAlbumId(base.optLong("album_id"));
                music.setAlbumIdString("" + base.optLong("album_id"));
                music.setAlbumAudioId(base.optLong("album_audio_id"));
                music.setAuthorName(base.optString("author_name"));
                // Joins author and song name with a dash: author "A" and song "B" give "A-B".
                music.setDisplayName(music.getAuthorName() + "-" + music.getSongName());
            }
            if (item.has("audio_info")) {
                JSONObject audioInfo = item.optJSONObject("audio_info");
                music.setDuration(audioInfo.optLong("timelength_320"));
                music.setHash(audioInfo.optString("hash"));
                music.setFileSize(audioInfo.optLong("filesize"));
                music.setBitrate(audioInfo.optInt("bitrate"));
                // optLong returns 0 when a key is missing. So this always replaces the duration
                // set from timelength_320 above, even with 0.
                music.setDuration(audioInfo.optLong("timelength"));
                music.setFileSize320(audioInfo.optLong("filesize_320"));
                music.setHash320(audioInfo.optString("hash_320"));
                // Each optional quality tier (flac, high, super) is recorded only when its hash is
                // non-empty. Otherwise its fields keep their defaults.
                String hash_flac = audioInfo.optString("hash_flac");
                if (!StringUtils.isEmpty((CharSequence) hash_flac)) {
                    music.setHashFlac(hash_flac);
                    music.setDurationFlac(audioInfo.optLong("timelength_flac"));
                    music.setFileSizeFlac(audioInfo.optLong("filesize_flac"));
                    music.setBitrateFlac(audioInfo.optInt("bitrate_flac"));
                }
                String hash_high = audioInfo.optString("hash_high");
                if (!StringUtils.isEmpty((CharSequence) hash_high)) {
                    music.setHashHigh(hash_high);
                    music.setDurationHigh(audioInfo.optLong("timelength_high"));
                    music.setBitrateHigh(audioInfo.optInt("bitrate_high"));
                    music.setFileSizeHigh(audioInfo.optLong("filesize_high"));
                }
                String hash_super = audioInfo.optString("hash_super");
                if (!StringUtils.isEmpty((CharSequence) hash_super)) {
                    music.setHashSuper(hash_super);
                    music.setBitrateSuper(audioInfo.optInt("bitrate_super"));
                    music.setFileSizeSuper(audioInfo.optLong("filesize_super"));
                    music.setDurationSuper(audioInfo.optLong("timelength_super"));
                }
                // Must stay after every tier setter, because the index is computed from the hashes
                // and sizes already stored on the song.
                music.setQualityIndex(QualityIconHelper.getQualityIndex(music));
            }

            // Runs after "base", so album_info's id and name replace the ones taken from base.
            if (item.has("album_info")) {
                JSONObject albuminfo = item.optJSONObject("album_info");
                music.setAlbumId(albuminfo.optLong("album_id"));
                music.setAlbumName(albuminfo.optString("album_name"));
                music.setCoverUrl(albuminfo.optString("cover"));
            }

            music.setLyricVersion(300);
            music.setLyricSourceType("1");
            // Prefers the source of the fetch running on this thread. The static sourceType is
            // used only when parseMusic runs outside a fetch, for example through a direct call to
            // parseSongInfoResponse.
            Integer fetchSource = fetchSourceType.get();
            music.setSourceType(fetchSource != null ? fetchSource : sourceType);

            if (item.has("copyright")) {
                JSONObject copyRight = item.optJSONObject("copyright");
                if (copyRight != null) {
                    music.setVipOnlyTag(copyRight.optInt("viponly_tag"));
                    JSONObject qualities = copyRight.optJSONObject("qualities");
                    if (qualities != null) {
                        JSONObject qualityInfo128 = qualities.optJSONObject("128");
                        JSONObject qualityInfo320 = qualities.optJSONObject("320");
                        JSONObject qualityFlac = qualities.optJSONObject("flac");
                        // A missing quality entry counts as privilege 0. With only "128" present,
                        // at privilege 10, the call receives 10, 0 and 0.
                        music.setPrivileges(qualityInfo128 != null ? qualityInfo128.optInt("privilege") : 0,
                                qualityInfo320 != null ? qualityInfo320.optInt("privilege") : 0,
                                qualityFlac != null ? qualityFlac.optInt("privilege") : 0);
                    }
                    MusicTransParamUtils.applyTransParam(copyRight, music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return music;
    }

    public interface SingleSongInfoApi {

        @POST(".")
        Call<SingleSongInfoEntity> requestSongInfo(
                @HeaderMap Map<String, String> heads,
                @QueryMap Map<String, String> params,
                @Body RequestBody body);
    }

    /**
     * Public and static, so parseSongInfoResponse can also parse reply text obtained outside a
     * Retrofit call.
     */
    public static class SingleSongInfoConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, SingleSongInfoEntity> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, SingleSongInfoEntity>() {
                @Override
                public SingleSongInfoEntity convert(ResponseBody value) throws IOException {
                    return parseSongInfoResponse(value.string());
                }
            };
        }

        /**
         * Status 1 marks the entity successful and parses every element of "data". Any other
         * status stores "error_code" and "msg" instead. Both paths then set the list, which may be
         * empty. Invalid JSON throws before setData, so the entity is returned without it.
         */
        public static SingleSongInfoEntity parseSongInfoResponse(String value) {
            SingleSongInfoEntity entity = new SingleSongInfoEntity();
            List<KGMusic> songs = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(value);
                if (json.optInt("status") == 1) {
                    entity.setSuccess(true);
                    JSONArray data = json.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            KGMusic music = parseMusic(data.optJSONObject(i));
                            if (music != null) {
                                songs.add(music);
                            }
                        }
                    }
                } else {
                    entity.setErrorCode(json.optInt("error_code"));
                    entity.setErrorMsg(json.optString("msg"));
                }
                entity.setData(songs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }
    }
}
