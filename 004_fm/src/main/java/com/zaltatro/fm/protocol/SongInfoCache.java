package com.zaltatro.fm.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.fm.app.FmConfigKeys;
import com.zaltatro.fm.common.FMBaseProtocol;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The songs the radios are playing, by radio key, from the FM's singer-song address
 * (listen.fm.url.singersong). Keys go as "keys", joined with "*"; the reply is
 * {"status":1,"data":{"song_list":[{"radio_key":..,"song_name":..,"singer_name":..,"hash":..,"lrc_url":..}]}}.
 * The last song known for each radio is kept, so a failed request still answers with those.
 */
public class SongInfoCache {

    private static final SongInfoCache INSTANCE = new SongInfoCache();

    private final HashMap<Long, KGSong> lastSongs = new HashMap<Long, KGSong>();

    private SongInfoCache() {
    }

    public static SongInfoCache getInstance() {
        return INSTANCE;
    }

    /** The songs on air for the "*"-joined radio keys; radios with no known song are left out. */
    public HashMap<Long, KGSong> getSongs(String keys) {
        try {
            SongRequest request = new SongRequest();
            ArrayList<String> params = new ArrayList<String>(1);
            params.add("keys=" + URLEncoder.encode(keys, "utf-8"));
            request.setParams(params);
            ReplyHandler handler = new ReplyHandler();
            RequestExecutor2.create().request(request, handler);
            store(handler.getResponseString());
        } catch (Exception e) {
            // The songs known from earlier answers are given instead.
        }
        HashMap<Long, KGSong> songs = new HashMap<Long, KGSong>();
        synchronized (lastSongs) {
            for (String key : keys.split("\\*")) {
                try {
                    Long radioKey = Long.valueOf(key.trim());
                    KGSong song = lastSongs.get(radioKey);
                    if (song != null) {
                        songs.put(radioKey, song);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return songs;
    }

    private void store(String json) throws Exception {
        JSONObject reply = new JSONObject(json);
        if (reply.optInt("status") != 1) {
            return;
        }
        JSONObject data = reply.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("song_list");
        synchronized (lastSongs) {
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                KGSong song = new KGSong("fm");
                song.setSongName(item.optString("song_name"));
                song.setSingerName(item.optString("singer_name"));
                song.setHashValue(item.optString("hash"));
                song.setLrcUrl(item.optString("lrc_url"));
                song.setDistinguishTitle(item.optString("distinguish_title"));
                lastSongs.put(item.optLong("radio_key"), song);
            }
        }
    }

    private static class SongRequest extends FMBaseProtocol {
        @Override
        public String getRequestModuleName() {
            return "SongInfoCache";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return FmConfigKeys.singerSongUrlKey;
        }
    }

    private static class ReplyHandler extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object result) {
        }
    }
}
