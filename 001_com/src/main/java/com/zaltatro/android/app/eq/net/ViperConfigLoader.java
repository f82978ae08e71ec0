/*
 * Loads the EQ sound index from the "ViperEQ" module and falls back to the last good copy kept in
 * AudioSettingsPreferences. fetchConfig runs a GET request with ViperConfigCallback, which passes
 * the raw body to parseConfig. Gson maps the body onto ViperConfigResponse, and a response that
 * passes isSuccess is saved as JSON along with its total. If the live response fails isSuccess or
 * anything throws, fetchConfig returns loadCachedConfig instead, which parses the saved JSON
 * without saving it again. Callers therefore receive fresh data, cached data, or null when neither
 * exists.
 */
package com.zaltatro.android.app.eq.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.eq.entity.ViperSoundItem;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;

public class ViperConfigLoader {
    public static class ViperConfigResponse {

        @SerializedName("status")
        public int status;
        @SerializedName("data")
        public ViperConfigData data;

        /**
         * Accepts a response only when status is 1 and the sound list is non-empty, with every
         * entry non-null and having an id above 0. A single bad entry rejects the whole list; for
         * example, ids [3, 0] fail.
         */
        public boolean isSuccess() {
            if (status != 1) {
                return false;
            }
            if (data == null || data.sounds == null) {
                return false;
            }
            int size = data.sounds.size();
            if (size <= 0) {
                return false;
            }
            for (ViperSoundItem sound : data.sounds) {
                if (sound == null || sound.id <= 0) {
                    return false;
                }
            }
            return true;
        }

        public static class ViperConfigData {
            @SerializedName("more")
            public ViperMoreInfo more;
            @SerializedName("sound")
            public List<ViperSoundItem> sounds;

            public long getUserCount() {
                // -1 marks a missing "more" block, while a present block with no user_count gives
                // 0, the field's default.
                return more != null ? more.userCount : -1;
            }

            public int getTotal(){
                // A missing "more" block gives a total of 0 here, not -1.
                return more != null ? more.total:0;
            }

        }

        public static class ViperMoreInfo {
            @SerializedName("total")
            public int total;
            @SerializedName("user_count")
            public long userCount;
        }
    }

    private static class ViperConfigRequest extends ProtocolRequest {

        public ViperConfigRequest() {
            initParams();
        }

        private void initParams() {
            params = new Hashtable<String, Object>();
            params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
            params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        }
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_SOUND_INDEX;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "ViperEQ";
        }
    }


    public static ViperConfigResponse.ViperConfigData fetchConfig() {
        ViperConfigRequest request = new ViperConfigRequest();
        ViperConfigCallback callback = new ViperConfigCallback();

        try {
            RequestExecutor2 requestExecutor = RequestExecutor2.create();
            requestExecutor.execute(request, callback);

            ViperConfigResponse response = new ViperConfigResponse();
            callback.getResponseData(response);
            // Only data that passes isSuccess is returned live. Anything else, such as a status-1
            // reply with an empty sound list, falls through to the cache.
            if (response != null && response.isSuccess()) {
                return response.data;
            }
            return loadCachedConfig();
        } catch (Exception e) {
            e.printStackTrace();
            // Errors from the network layer end up here, and so do Gson parse errors raised inside
            // getResponseData; both serve the cached copy.
            return loadCachedConfig();
        }
    }

    public static ViperConfigResponse.ViperConfigData loadCachedConfig() {
        String json = AudioSettingsPreferences.getInstance().getViperIndexInfosJson();
        // Passes false so that reading the cache never rewrites it.
        ViperConfigResponse response = parseConfig(json, false);
        return response != null ? response.data : null;
    }

    private static ViperConfigResponse parseConfig(String body, boolean saveIfSuccess) {
        // A null or empty body gives null, so an empty cache makes loadCachedConfig return null.
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        Gson gson = new Gson();
        ViperConfigResponse response = gson.fromJson(body, ViperConfigResponse.class);
        if (saveIfSuccess && response != null && response.isSuccess()) {
            // Saves the raw body string rather than a re-serialised object, so the cache holds
            // exactly what the server sent.
            AudioSettingsPreferences.getInstance().setViperIndexInfosJson(body);
            if (response.data != null) {
                AudioSettingsPreferences.getInstance().setViperMoreCount(response.data.getTotal());
            }
        }
        return response;
    }

    private static class ViperConfigCallback extends AbsResponseCallback<ViperConfigResponse> {

        @Override
        public void getResponseData(ViperConfigResponse result) {
            // Passes true so that a good live response refreshes the cache. When parseConfig
            // returns null, result keeps status 0 and null data, which fails isSuccess.
            ViperConfigResponse response = parseConfig(responseString, true);
            if (response != null) {
                result.status = response.status;
                result.data = response.data;
            }
        }
    }
}
