/*
 * Fetches the list of scene themes from the recommendation service, parses it into a
 * ScenePlayListsEnity and saves a non-empty list into ScenePlaylistPrefs in the background.
 * fetchScenePlaylists first checks network and service state, then has SceneListRequest build the
 * signed JSON body and query map. It posts them through SceneListApi with
 * SceneListConverterFactory, which delegates to parseScenePlaylists. The "KEY_MAIN_SCENE_UPLOAD"
 * time in PersonFmPrefs is read by prepare to decide whether to attach the client playlist.
 * fetchScenePlaylists writes it after a successful non-empty reply.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.protocol;

import androidx.annotation.NonNull;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.BaseRequestParams;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.PassRecommendArgsUtil;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.android.app.personalfm.UploadDataPresenter;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlayListsEnity;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;
import com.zaltatro.hw.app.fragment.repo.playlist.util.PersonFmPrefs;
import com.zaltatro.hw.app.fragment.repo.playlist.util.ScenePlaylistPrefs;
import com.zaltatro.hw.app.fragment.repo.playlist.util.SignedRequestParams;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class SceneListProtocol extends BaseRequestParams {
    /**
     * Sent as show_theme_id; a value of 0 or below leaves that field out of the request.
     */
    private int sceneType;

    public SceneListProtocol(int sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * Blocks the calling thread. Returns null with no network, when the service flag is off, or on
     * an IOException. Otherwise it returns body(), which Retrofit leaves null for a non-2xx reply
     * and which may hold a status other than 1.
     */
    public ScenePlayListsEnity fetchScenePlaylists() {
        if (!DisplayUtils.isNetworkAvailable()) {
            return null;
        }

        if (!UserVipHelper.isServiceFlag()) {
            return null;
        }

        // The constructor has already run prepare with showThemeId 0. Setting the id and calling
        // prepare again rebuilds params, the signature and the query map with show_theme_id
        // included; without the second call the request would go out without it.
        SceneListRequest listsForGetRequest = new SceneListRequest(1);
        listsForGetRequest.setShowThemeId(sceneType);
        listsForGetRequest.prepare();

        // Same client setup as the detail fetch, but pointed at the URL looked up for the
        // theme-list config key.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(SceneListConverterFactory.create()).addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(NetworkUrls.getUrl(AppConfigKeys.LISTEN_RECOMMENDMODULE_URL_THEMESPECIAL_GET_THEME_LIST_V2, "http://rec-api.example/v2/getthemelist")))
                .build();
        Map<String, String> headers = buildCommonParams();
        headers.put("Content-Encoding", "gzip");
        SceneListApi sceneListApi = retrofit.create(SceneListApi.class);
        Response<ScenePlayListsEnity> sceneListsCall = null;
        try {
            sceneListsCall = sceneListApi.fetch(headers, buildRequestBody(listsForGetRequest.params.toString()), listsForGetRequest.getQueryParams()).execute();
        } catch (IOException ignored) {
        }
        if (sceneListsCall != null) {
            if (sceneListsCall.isSuccessful() && sceneListsCall.body() != null && sceneListsCall.body().status == 1) {
                if (sceneListsCall.body().scenePlaylists != null && sceneListsCall.body().scenePlaylists.size() > 0) {
                    // Recording the upload time only here means an empty list, a non-1 status or a
                    // failed call keeps the old time, so the next request attaches the client
                    // playlist again.
                    if (listsForGetRequest.shouldUploadPlaylist) {
                        PersonFmPrefs.getInstance().putLong("KEY_MAIN_SCENE_UPLOAD", System.currentTimeMillis());
                    }
                    final List<ScenePlaylist> playlists = sceneListsCall.body().scenePlaylists;
                    // The list is saved on TaskExecutor, so this method returns before the
                    // preferences write finishes. The saved list is the same object returned in
                    // the body.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ScenePlaylistPrefs.getInstance().saveScenePlaylists(playlists);
                        }
                    });
                }
            }
            return sceneListsCall.body();
        }
        return null;
    }

    public interface SceneListApi {
        @POST(".")
        Call<ScenePlayListsEnity> fetch(
                @HeaderMap Map<String, String> headers,
                @Body RequestBody body,
                @QueryMap Map<String, String> queryMap);
    }

    /**
     * Instances are obtained through create(), since the constructor is private.
     */
    public static final class SceneListConverterFactory extends Converter.Factory {

        public static SceneListConverterFactory create() {
            return new SceneListConverterFactory();
        }


        private SceneListConverterFactory() {
        }

        @Nullable
        @Override
        public Converter<ResponseBody, ScenePlayListsEnity> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // The same converter is returned whatever type is requested.
            return new Converter<ResponseBody, ScenePlayListsEnity>() {
                @Override
                public ScenePlayListsEnity convert(@NonNull ResponseBody value) throws IOException {
                    return parseScenePlaylists(value.string());
                }
            };
        }
    }


    /**
     * Never returns null: a status other than 1 yields a model with only status set, and a
     * JSONException keeps whatever was filled before it. With status 1 and data present,
     * scenePlaylists is a list, empty when theme_list is missing. Entries for which parseJsonObj
     * returns null are skipped, so three entries with one null result give a list of two.
     */
    public static ScenePlayListsEnity parseScenePlaylists(String respString) {
        ScenePlayListsEnity model = new ScenePlayListsEnity();
        try {
            JSONObject jsonObject = new JSONObject(respString);
            model.status = jsonObject.optInt("status");
            if (model.status != 1) {
                return model;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                model.mainTitle = data.optString("theme_list_title");
                model.subTitle = data.optString("theme_list_sub_title");
                JSONArray theme_list = data.optJSONArray("theme_list");
                List<ScenePlaylist> playlists = new ArrayList<>();
                if (theme_list != null) {
                    for (int i = 0; i < theme_list.length(); i++) {
                        // A non-object entry throws here and ends the loop; scenePlaylists then
                        // stays unset because the assignment below is skipped.
                        JSONObject playlistJson = theme_list.getJSONObject(i);
                        ScenePlaylist scenePlaylist = ScenePlaylist.parseJsonObj(playlistJson);
                        if (scenePlaylist != null) {
                            playlists.add(scenePlaylist);
                        }
                    }
                }
                model.scenePlaylists = playlists;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Holds the built body, query map and upload flag for one list fetch. The constructor calls
     * prepare at once, so a caller that changes showThemeId afterwards must call prepare again.
     */
    public static class SceneListRequest {
        JSONObject params;
        private int showThemeId;
        public boolean shouldUploadPlaylist;
        Map<String, String> queryParams;
        private int sceneType;

        public SceneListRequest(int sceneType) {
            this.sceneType = sceneType;
            prepare();
        }

        public void prepare() {
            Hashtable<String, Object> paramsForFmTemp = new Hashtable<>();
            String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
            String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            int versionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
            long clientTime = System.currentTimeMillis();
            String sign = new Md5Helper().hash(appId + appKey + String.valueOf(versionCode) + String.valueOf(clientTime));
            paramsForFmTemp.put("appid", appId);
            paramsForFmTemp.put("clientver", versionCode);
            paramsForFmTemp.put("platform", "android");
            paramsForFmTemp.put("clienttime", clientTime);
            paramsForFmTemp.put("key", sign);
            paramsForFmTemp.put("module_id", "300");
            // SceneRecommendRepository builds its protocol with 0, so show_theme_id is omitted for
            // its requests.
            if (showThemeId > 0) {
                paramsForFmTemp.put("show_theme_id", showThemeId);
            }
            paramsForFmTemp.put("area_code", UserVipHelper.getAreaCode());
            paramsForFmTemp.putAll(FavPlaylistLoader.getCommonParams());

            long lastUploadTime = PersonFmPrefs.getInstance().getLong("KEY_MAIN_SCENE_UPLOAD", 0L);
            // True once more than 14,400,000 ms (four hours) have passed since the stored upload;
            // a missing time reads as 0, so the first request includes the client playlist.
            boolean shouldUploadPlaylist = System.currentTimeMillis() - lastUploadTime > 4 * 60 * 60 * 1000;

            this.shouldUploadPlaylist = false;
            if (shouldUploadPlaylist) {
                this.shouldUploadPlaylist = true;
                paramsForFmTemp.put("client_playlist", new UploadDataPresenter().buildUploadArray(true, true));
            }
            PassRecommendArgsUtil.putCommonArgs(paramsForFmTemp);
            params = RequestBodyEncoder.toJson(paramsForFmTemp);
            // Signing uses the final JSON text, so this must follow every put into
            // paramsForFmTemp.
            SignedRequestParams signedRequestParams = new SignedRequestParams(params.toString(), new HashMap<String, String>());
            signedRequestParams.signParams();
            queryParams = signedRequestParams.getParams();
        }

        /**
         * Filled by prepare, which the constructor already calls, and replaced on each later
         * prepare.
         */
        public Map<String, String> getQueryParams() {
            return queryParams;
        }

        public void setShowThemeId(int showThemeId) {
            this.showThemeId = showThemeId;
        }
    }
}
