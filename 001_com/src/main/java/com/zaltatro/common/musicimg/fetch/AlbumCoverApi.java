/*
 * Makes one blocking request for cover data for a list of song mix ids. fetchAlbumCovers builds a
 * Retrofit client on every call and packs the ids into a JSON array sent as the "data" query
 * parameter before the parameters are signed. It then adds device and user headers from
 * buildCommonParams plus a few fixed ones, and returns the parsed body.
 */
package com.zaltatro.common.musicimg.fetch;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicimg.api.CoverService;
import com.zaltatro.common.musicimg.model.ImgResult;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Call;
import com.zaltatro.common.network.EndpointCallFactory;
import retrofit2.Retrofit;

public class AlbumCoverApi {
    /**
     * Throws on network failure and on JSONObject.put errors. It returns null when the response is
     * not successful, because Retrofit gives no body in that case.
     */
    public static ImgResult fetchAlbumCovers(List<Long> songIds) throws Exception {
        String baseUrl = "https://imagecdn.example/container/v2/image";

        // validateEagerly makes build fail at once if CoverService's annotations are invalid,
        // rather than at the first call.
        CoverService service = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(new String[]{baseUrl}))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .validateEagerly(true)
                .build()
                .create(CoverService.class);
        // Each id becomes an object like {"mixSongId":1}, so ids 1 and 2 give
        // [{"mixSongId":1},{"mixSongId":2}].
        JSONArray data = new JSONArray();
        for (long songId : songIds) {
            JSONObject item = new JSONObject();
            item.put("mixSongId", songId);
            data.put(item);
        }
        Map<String, String> params = RequestParamsBuilder.create()
                .withDefaults()
                .put("author_image_type", "0")
                .put("count", 0)
                .put("show_union_cover", 1)
                .put("data", data.toString())
                .sign()
                .build();

        // buildCommonParams returns a fresh HashMap on each call, so adding uuid, KG-TID and
        // clientVer here changes no other caller's map.
        Map<String, String> headers = buildCommonParams();
        headers.put("uuid", CommonSettingPrefs.getInstance().getUuid(false));
        headers.put("KG-TID", String.valueOf(653));
        headers.put("clientVer", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        Call<ImgResult> call = service.queryCovers(params, headers);
        return (ImgResult) call.execute().body();
    }
    /**
     * The time is in whole seconds, truncated: 12,345 ms gives "12". The user id and token are
     * passed through String.valueOf, so a null token is sent as the text "null".
     */
    public static Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDate());
        params.put("userid", String.valueOf(UserVipHelper.getLoginUserId()));
        params.put("token", String.valueOf(UserVipHelper.getTokenOrCloud()));
        params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }
}
