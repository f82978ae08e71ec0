/*
 * Fetches one page of an album's tracks, optionally with the album's own details, from a remote
 * endpoint and turns the JSON reply into a BaseEntity. createCall builds a Retrofit instance per
 * request with a converter bound to the caller's key and tag, assembles and signs the query
 * parameters, and returns an unexecuted Call. fetchDetail runs that Call synchronously on the
 * calling thread and then adds a server version read from a response header. The converter fills
 * the status fields, parses album_info with one of two parsers and hands song_data to the song
 * list parser. Failures reach the caller as an empty BaseEntity rather than null.
 */
package com.zaltatro.android.netmusic.album.protocol;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.classfication.protocol.AlbumSongListProtocol;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.HttpClientFactory;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.parser.AlbumJsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class AlbumDetailUnionProtocol {

    /**
     * Passed to the song list parser as its source key and tag for every response this instance
     * converts.
     */
    private String requestKey;
    private String requestTag;

    public AlbumDetailUnionProtocol(String requestKey, String requestTag) {
        this.requestKey = requestKey;
        this.requestTag = requestTag;
    }

    /**
     * 请求专辑数据
     *
     * @param albumId   专辑id
     * @param isBuy     是否购买
     * @param page      页号
     */
    public BaseEntity fetchDetail(@IntRange(from=Integer.MIN_VALUE) int albumId, boolean isBuy,
                                  boolean showAlbumInfo, @IntRange(from=Integer.MIN_VALUE) int page) {
        Call<BaseEntity> call = createCall(albumId, isBuy, showAlbumInfo, page);
        if (call != null) {
            try {
                // execute() blocks until the reply is read and converted, and Android refuses
                // network work on the main thread, so this must be called from a worker thread.
                Response<BaseEntity> response = call.execute();
                BaseEntity baseEntity = response.body();
                // image_ver does not come from the JSON body; it is copied here from a response
                // header, and is null when that header is absent.
                Headers header = response.headers();
                if (header != null)
                baseEntity.image_ver = header.get("KG-Svr-Version");
                return baseEntity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new BaseEntity();

    }

    /**
     * A fresh Retrofit instance is built for every call because the converter carries this
     * request's album id, key and tag. The endpoint URL, read from config with a built-in default,
     * is handed to the call factory rather than to baseUrl. validateEagerly makes create() check
     * AlbumDetailApi at once.
     */
    public Call<BaseEntity> createCall(@IntRange(from=Integer.MIN_VALUE) int albumId, boolean isBuy,
                                       boolean showAlbumInfo, @IntRange(from=Integer.MIN_VALUE) int page) {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(new BaseEntityConverterFactory(albumId, requestKey, requestTag))
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(HttpClientFactory.createClient(), NetworkUrls.getUrl(AppConfigKeys.LISTEN_URL_VIPERHIFI_ALBUM_DETAIL_UNION,
                        "https://gateway.zaltatro.com/openapi/v1/union/album/audios")))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .validateEagerly(true)
                .build();

        AlbumDetailApi api = retrofit.create(AlbumDetailApi.class);
        RequestParamsBuilder builder = RequestParamsBuilder.create();
        // Example: albumId 1001, isBuy true, showAlbumInfo false and page 2 give album_id=1001,
        // is_buy=1, show_album_info=0, page=2 and pagesize=50, next to the fixed show_* flags set
        // to 1. Because pagesize is fixed at 50, page counts in steps of 50 tracks.
        builder = builder.with("appid")
                .with("clienttime")
                .with("clientver")
                .with("dfid")
                .put("userid", UserVipHelper.getLoginUserId())
                .with("mid")
                .put("area_code", UserVipHelper.getAreaCode())
                .put("show_awards", 1)
                .put("show_classical_author", 1)
                .put("show_dycover", 1)
                .put("show_album_tags", 1)
                .put("show_album_audios_timelength", 1)
                .put("show_short_intro_v2", 1)

                // 这里的 id 是所请求的专辑的 id
                .put("album_id", albumId)
                // 是否已购买
                .put("is_buy", isBuy ? 1 : 0)
                // 这里会决定具体 album_info 字段是否填充
                .put("show_album_info", showAlbumInfo ? 1 : 0)
                // 页号和每页的长度
                .put("page", page)
                .put("pagesize", 50);

        // sign() runs after the last put and before build(). A parameter added below this line
        // would come after that step.
        builder.sign();

        // The Call is returned unexecuted, so the caller chooses between execute and enqueue.
        return api.fetchAlbumDetail(builder.build());
    }

    interface AlbumDetailApi {
        /**
         * "." resolves to the base URL itself, so the request differs between calls only by its
         * query map.
         */
        @GET(".")
        Call<BaseEntity> fetchAlbumDetail(@QueryMap Map<String, String> params);
    }

    /**
     * Returns the same kind of converter for every response type Retrofit asks about, ignoring
     * type and annotations; that matches AlbumDetailApi's single BaseEntity method.
     */
    private static class BaseEntityConverterFactory extends Converter.Factory {
        private int albumId;

        private String sourceKey;
        private String sourceTag;

        public BaseEntityConverterFactory(
                @IntRange(from=Integer.MIN_VALUE)
                int albumId, String sourceKey, String sourceTag) {
            this.albumId = albumId;
            this.sourceKey = sourceKey;
            this.sourceTag = sourceTag;
        }

        @Nullable
        @Override
        public Converter<ResponseBody, BaseEntity> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, BaseEntity>() {
                @Nullable
                @Override
                public BaseEntity convert(ResponseBody value) throws IOException {
                    // string() reads the whole body and consumes it, so the body can be read only
                    // once.
                    String json = value.string();
                    BaseEntity data = new BaseEntity();
                    // An empty body yields null rather than an entity.
                    if (TextUtils.isEmpty(json))
                        return null;

                    try {
                        JSONObject rootObj = new JSONObject(json);
                        // optInt and optString fall back to 0 and an empty string when a key is
                        // missing, so absent status fields never throw.
                        data.status = rootObj.optInt("status");
                        data.error_code = rootObj.optInt("error_code");
                        data.errmsg = rootObj.optString("errmsg");

                        JSONObject dataObject = rootObj.optJSONObject("data");
                        // data.data stays null when the reply has no data object, and album_info
                        // and song_data each stay null when their own object is absent.
                        if (dataObject != null) {
                            data.data = new DataEntity();
                            JSONObject albumInfoObject = dataObject.optJSONObject("album_info");
                            if (albumInfoObject != null) {
                                // Both album shapes are accepted: the detail shape nests the album under "base",
                                // the flat shape has album_id at the top.
                                data.data.album_info = albumInfoObject.has("base")
                                        ? AlbumJsonParser.parseAlbumDetail(albumInfoObject)
                                        : AlbumJsonParser.parseFlatAlbum(albumInfoObject);
                            }

                            JSONObject songDataObject = dataObject.optJSONObject("song_data");
                            if (songDataObject != null) {
                                // The song list parser takes a JSON string, so the object is
                                // serialized again here; the root status is copied onto the result
                                // so the song list carries the reply's status.
                                BillsInfo bills = AlbumSongListProtocol.parseSongList(songDataObject.toString(),
                                        sourceKey, sourceTag);
                                bills.setStatus(data.status);
                                data.data.song_data = bills;
                            }
                        }

                    } catch (JSONException e) {
                        // Malformed JSON also yields null, and any fields already set on data are
                        // discarded.
                        e.printStackTrace();
                        return null;
                    }

                    return data;
                }
            };
        }
    }

    public static class BaseEntity implements PtcBaseEntity {
        public String errmsg;
        public int error_code;
        public int status;
        public DataEntity data;
        /**
         * Not parsed from JSON; fetchDetail fills it from a response header.
         */
        public String image_ver;
    }

    public static class DataEntity implements PtcBaseEntity {
        public HifiAlbum album_info;
        public BillsInfo song_data;
    }
}
