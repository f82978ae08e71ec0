package com.zaltatro.common.config.protocol;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.config.update.ConfigFetcher;
import com.zaltatro.common.config.update.ConfigService;
import com.zaltatro.common.config.update.ConfigUpdateEntity;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.utils.DisplayUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks the config module for the config changed since a cursor and lays the profiles it sends
 * over the config in use, so that the result is the whole config to save, with the new cursor.
 */
public class ConfigRequest {

    /**
     * Null when the server could not be reached or gave no answer. isFirstRequest is false for the
     * retry after a failed update.
     */
    public ConfigResult request(int cursorId, boolean isFirstRequest) {
        com.zaltatro.common.config.update.ConfigResult fetched = new Fetcher().fetch(cursorId, isFirstRequest);
        if (fetched == null) {
            return null;
        }
        ConfigResult result = new ConfigResult();
        result.code = 1;
        JSONObject config = ConfigManager2.getInstance().readCurrentConfig();
        if (config == null) {
            config = new JSONObject();
        }
        try {
            for (String profile : fetched.profiles) {
                JSONObject changes = new JSONObject(profile);
                Iterator<String> names = changes.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    config.put(name, changes.get(name));
                }
            }
            config.put(ConfigKeys.CURSOR_ID.value, fetched.cursorId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        result.data = config;
        return result;
    }

    /** One page of the config through the config module's address (and its fallbacks). */
    private static class Fetcher extends ConfigFetcher {
        private final ConfigService service = new Retrofit.Builder()
                .baseUrl(EndpointCallFactory.BASE)
                .callFactory(new EndpointCallFactory(NetworkUrls.getUrl(ListenConfigKeys.listenConfigmoduleUrlIndex, "")))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ConfigService.class);

        @Override
        protected ConfigUpdateEntity fetchEntity(int cursorId, boolean isFirstRequest, int callTimes) {
            Map<String, String> query = new HashMap<String, String>();
            query.put("cursor_id", String.valueOf(cursorId));
            query.put("channelid", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
            query.put("version", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
            query.put("is_first", isFirstRequest ? "1" : "0");
            query.put("times", String.valueOf(callTimes));
            try {
                Response<ConfigUpdateEntity> response = service.requestConfig(query).execute();
                ConfigUpdateEntity entity = response.body();
                // Only an answer with status 1 and data counts; anything else ends the fetch.
                if (entity == null || entity.status != 1 || entity.data == null) {
                    return null;
                }
                return entity;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
