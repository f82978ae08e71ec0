/*
 * Fetches one page of a playlist's songs through Retrofit and returns it as BillsInfo.
 * requestSongs picks one of two endpoints depending on PlaylistUtils.isFeatureEnabled, fills the
 * inherited params for it, signs them, and executes the call synchronously on the calling thread.
 * The inner converter turns the body into BillsInfo by passing the raw text to
 * protocol.parseResponse along with the tag and extra stored by requestSongs. A null protocol, a
 * failed response or a null body each yield an empty BillsInfo, while network failures surface as
 * IOException.
 */
package com.zaltatro.android.netmusic.bills.special.superior.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.mymusic.playlist.PlaylistUtils;
import com.zaltatro.android.netmusic.bills.classfication.protocol.BillsDetailProtocol;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistParams;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

public class BillsSongListRequest extends BaseRequestParams {

    /**
     * Set by requestSongs and read by the converter during execute, so one instance should serve
     * one request at a time.
     */
    public BillsDetailProtocol protocol;
    public String requestTag = "";
    public String requestExtra = "";

    public BillsInfo requestSongs(BillsDetailProtocol protocol, int pageIndex, int specialId, int pagesize, int page,
                                  String specialTag, String specialExtra, boolean isVip, String globalSpecialId, boolean isSongAll, PlaylistParams playlistParams) throws IOException {
        this.protocol = protocol;
        requestTag = specialTag;
        requestExtra = specialExtra;
        // Returns an empty result before any request is built; tag and extra are already stored at
        // this point.
        if (this.protocol == null)
            return new BillsInfo();
        if(PlaylistUtils.isFeatureEnabled()){
            //新的歌单服务器
            if(DebugLog.isEnabled()){
                DebugLog.info("perfPlaylistTime","歌曲列表接口，开始准备调用----第几页："+page);
            }
            long startTime = System.currentTimeMillis();
            Retrofit retrofit = new Retrofit.Builder()
                    .addConverterFactory(new SongListConverterFactory().createConverter())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.LISTEN_SPECIALMODULE_URL_SONG_V3, "https://playlist-cdn.example/v2/get_other_list_file")))
                    .build();
            Map<String, String> headMap = buildCommonParams();
            // plat, which the constructor put in, is removed for this endpoint; the other base
            // params stay.
            params.remove("plat");
            // playlistParams is dereferenced only on this path, so it must be non-null when the
            // feature is enabled.
            params.put("userid", playlistParams.getPlaylistId());
            params.put("type", playlistParams.getMode());
            params.put("module", "CloudMusic");
            params.put("page", page);
            // A pagesize of -1 asks for 300 items; any other value is sent as given.
            params.put("pagesize", pagesize == -1 ? 300 : pagesize);
            params.put("need_sort", 1);
            // A positive create time replaces the specialId argument; for example, create time 0
            // and specialId 42 send 42.
            params.put("specialid", playlistParams.getCreateTime() > 0 ? playlistParams.getCreateTime() : specialId);
            // Signing comes after every put, so all parameters are included in the hashed query.
            signParams();
            long startTime2 = System.currentTimeMillis();
            if(DebugLog.isEnabled()){
                DebugLog.info("perfPlaylistTime","歌曲列表接口，即将访问接口");
            }
            BillsInfo billsInfo;
            // execute blocks until the response arrives and the converter has finished parsing it.
            Response<BillsInfo> response = retrofit.create(SongListApi.class).getSongList(headMap, params).execute();
            long endTime = System.currentTimeMillis();
            if(DebugLog.isEnabled()){
                DebugLog.info("perfPlaylistTime","歌曲列表接口，总耗时："+(endTime -
                        startTime)+" ** 初始化数据时间："+(startTime2-startTime)+
                        " ** 接口时间："+(endTime-startTime2));
            }
            // HTTP errors and null bodies both become an empty BillsInfo, so callers cannot tell
            // them apart from an empty page.
            if (response.isSuccessful() && response.body()!= null) {
                billsInfo = response.body();
            } else {
                billsInfo = new BillsInfo();
            }
            return billsInfo;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(new SongListConverterFactory().createConverter())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.LISTEN_SPECIALMODULE_URL_SONG_V2, "http://mobile-service.example/api/v5/special/song_v2")))
                .build();
        Map<String, String> headMap = buildCommonParams();
        // This endpoint keeps plat and sends specialid unchanged; global_specialid is added only
        // when non-empty, and with_cover only for VIP.
        params.put("page",page);
        params.put("pagesize",pagesize);
        params.put("specialid",specialId);
        if (TextUtils.isEmpty(globalSpecialId)==false){
            params.put("global_specialid",globalSpecialId);
        }
        if (isVip){
            params.put("with_cover",1);
        }
        // isSongAll is sent as 1 when true and 0 when false.
        params.put("with_real",isSongAll?1:0);
        signParams();

        Response<BillsInfo> response = retrofit.create(SongListApi.class).getSongList(headMap, params).execute();
        BillsInfo billsInfo;
        if (response.isSuccessful()&& response.body() != null) {
            billsInfo=response.body();
        } else {
            billsInfo=new BillsInfo();
        }
        return billsInfo;
    }

    private interface SongListApi {
        @GET(".")
        Call<BillsInfo> getSongList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params);
    }

    /**
     * An inner, non-static class, so the converter reads the enclosing request's protocol, tag and
     * extra.
     */
    public class SongListConverterFactory extends Converter.Factory {

        /**
         * Returns a new factory bound to the same enclosing request, so either instance reads the
         * same fields.
         */
        public SongListConverterFactory createConverter() {
            return new SongListConverterFactory();
        }

        @Nullable
        @Override
        public Converter<ResponseBody, BillsInfo> responseBodyConverter(
                Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, BillsInfo>() {
                @Override
                public BillsInfo convert(ResponseBody responseBody) throws IOException {
                    // The whole body is read into a single string before parsing starts.
                    String result = responseBody.string();
                    if(DebugLog.isEnabled()){
                        DebugLog.info("perfPlaylistTime","歌曲列表接口，接口访问完毕，即将解析数据");
                    }
                    long startTime = System.currentTimeMillis();
                    BillsInfo billsInfo = new BillsInfo();
                    protocol.parseResponse(result, billsInfo, requestTag, requestExtra);
                    if(DebugLog.isEnabled()){
                        DebugLog.info("perfPlaylistTime","歌曲列表接口，解析数据完成，耗时："+(System.currentTimeMillis()-startTime));
                    }
                    return billsInfo;
                }
            };
        }
    }
}
