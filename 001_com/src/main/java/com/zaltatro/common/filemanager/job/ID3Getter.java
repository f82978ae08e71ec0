/*
 * Fetches track metadata as JSON for a mix id and hash, checks it, and then downloads the cover
 * image whose address the metadata names. getResult makes the two network calls in order through
 * blocking execute() calls, so it must not run on the main thread; the cover step is skipped when
 * no valid metadata came back. Failures never throw out: getResult always returns an ID3Data,
 * whose info and cover may each be null.
 */
package com.zaltatro.common.filemanager.job;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.zaltatro.common.base.INoProguard;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.filemanager.downloadengine.entity.ID3Data;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class ID3Getter {
    public static final ConfigKey id3InfoKey = new ConfigKey("listen.song.url.id3info");
    public static final ConfigKey writeId3RateKey = new ConfigKey("listen.switchparam.open_write_id3info_rate");

    @NonNull
    public ID3Data getResult(long mixId, String hash) {
        if (DebugLog.enabled) {
            DebugLog.i("ID3Getter", "getResult" + ": mixid: " + mixId + ", hash: " + hash);
        }
        // quality comes from the constructor; when empty it adds no QUALITY field.
        String id3Info = requestInfo(mixId, hash, quality);
        byte[] coverData;
        coverData = downloadCover(id3Info);
        ID3Data result = new ID3Data();
        result.setId3Info(id3Info);
        result.setCoverData(coverData);
        return result;
    }
    //创建接口
    private static Id3Service createApi() {
        // A Retrofit service is built on each call; the endpoint is read from the id3InfoKey
        // config with a built-in default.
        return new Retrofit.Builder().baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(id3InfoKey,
                "https://expendablekmrcdn.zaltatro.com/v1/audio/id3info"))).build().create(Id3Service.class);
    }

    private interface Id3Service {
        /**
         * "." resolves to the base URL itself, so fetchInfo requests the configured endpoint.
         */
        @GET(".")
        Call<ResponseBody> fetchInfo(@HeaderMap Map<String, String> header,
                                     @QueryMap Map<String, String> params);

        @GET("")
        Call<ResponseBody> fetchByUrl(
                @HeaderMap Map<String, String> header,
                @QueryMap Map<String, String> params,
                @Url String url);
    }

    private static String requestInfo(@IntRange(from = 0) long album_audio_id, String hash, String quality) {
        // A zero id or empty hash returns null without any request.
        if (album_audio_id == 0 || TextUtils.isEmpty(hash)) {
            return null;
        }
        String json = null;
        ReqInfo reqInfo = new ReqInfo(album_audio_id, hash);
        Id3Service api = createApi();

        // The data parameter is a JSON array holding one object whose keys are the ReqInfo field
        // names, album_audio_id and hash.
        Map<String, String> requestParams = RequestParamsBuilder.create()
                .withDefaults()
                .sign()
                .put("data", new Gson().toJson(new ReqInfo[]{reqInfo}))
                .build();
        // The TreeMap copy orders the parameters by key.
        Map<String, String> params = new TreeMap<>(requestParams);

        Map<String, String> headers = RequestParamsBuilder.create()
                .with("userid")
                .build();

        try {
            // A failed request or null body is logged and leaves json null, which validateInfo
            // then rejects.
            ResponseBody body = api.fetchInfo(headers, params).execute().body();
            json = body.string();
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.e("ID3Getter", e);
            }
        }
        return validateInfo(json, hash, quality);
    }

    static class ReqInfo implements INoProguard {
        long album_audio_id;
        String hash;

        public ReqInfo(long album_audio_id, String hash) {
            this.album_audio_id = album_audio_id;
            this.hash = hash;
        }
    }

    // 将info中QUALITY字段赋值为quality
    private static String validateInfo(String body, String hash, String quality) {
        try {
            JSONObject resp = new JSONObject(body);
            int status = resp.getInt("status");
            // Accepted only when status is 1 and the first data entry's KGHASH equals hash
            // ignoring case; anything else, including parse errors, logs the body and returns
            // null.
            if (status == 1) {
                JSONObject data = resp.getJSONArray("data").getJSONObject(0);
                // QUALITY is added before the hash check, so it appears only in metadata that
                // passes.
                if (!TextUtils.isEmpty(quality)) {
                    data.put("QUALITY", quality);
                }
                String khash = data.getString("KGHASH");
                if (hash.equalsIgnoreCase(khash)) {
                    if (DebugLog.enabled) {
                        DebugLog.i("ID3Getter", "valid " + "Id3Info: " + data.toString());
                    }
                    return data.toString();
                }
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.e("ID3Getter", e);
            }
        }
        if (DebugLog.enabled) {
            DebugLog.w("ID3Getter", "invalid Id3Info: " + body);
        }
        return null;
    }

    /**
     * Reads EXTEND.COVER; null when the JSON or either key is missing.
     */
    private static String parseCover(String getInfo) {
        String cover = null;
        try {
            JSONObject object = new JSONObject(getInfo);
            object = object.getJSONObject("EXTEND");
            cover = object.getString("COVER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cover;
    }

    private static byte[] downloadCover(String getInfo) {
        if (TextUtils.isEmpty(getInfo)) {
            return null;
        }
        String url = parseCover(getInfo);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        byte[] body = null;
        Id3Service api = createApi();

        Map<String, String> requestParams = RequestParamsBuilder.create()
                .withDefaults()
                .sign()
                .build();

        Map<String, String> headers = RequestParamsBuilder.create()
                .with("userid")
                .build();

        try {
            // Cover bytes are read whole into memory.
            ResponseBody response = api.fetchByUrl(headers, requestParams, url).execute().body();
            body = response.bytes();
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.e("ID3Getter", e);
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        return body;
    }

    private String quality = null;

    public ID3Getter(String quality) {
        this.quality = quality;
    }

}
