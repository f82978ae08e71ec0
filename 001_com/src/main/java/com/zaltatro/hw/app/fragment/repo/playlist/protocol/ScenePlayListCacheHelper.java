/*
 * Caches one scene theme's detail result in PersonFmPrefs for the rest of the day. saveSceneCache
 * writes two entries per theme: a cache key built from user id, request day and personal-FM mode,
 * and the SceneCacheModel serialized as JSON. loadSceneCache rebuilds the key for the current time
 * and returns the stored model only when it matches. A change of user, day or mode therefore makes
 * the cache miss.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.protocol;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;
import com.zaltatro.hw.app.fragment.repo.playlist.util.PersonFmPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenePlayListCacheHelper {

    /**
     * For user 42 in Hot mode the key is "KEY_SCENE_CACHE-42-" followed by the day as yyyyMMdd and
     * "-Hot". SimpleDateFormat uses the default time zone, so the key changes at local midnight.
     */
    public static String cacheKey(long timeMillis) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
        return "KEY_SCENE_CACHE-" + UserVipHelper.getLoginUserId() + "-" + dateFormatter.format(timeMillis) + "-" + getModeSuffix();
    }

    public static String getModeSuffix() {
        return AudioSettingsPreferences.getInstance().isEnablePersonFm() ? "Rec" : "Hot";
    }

    public static BasePreferences getPreferences() {
        return PersonFmPrefs.getInstance();
    }

    /**
     * Synchronized on the class like saveSceneCache, so a load through these methods never pairs
     * the key of one save with the JSON of another. Returns null on a key mismatch or when the
     * stored JSON fails to parse.
     */
    public static synchronized SceneCacheModel loadSceneCache(int themeId) {
        String cacheKey = cacheKey(System.currentTimeMillis());
        String savedKey = getPreferences().getString("KEY_SCENE_CACHE_KEY-" + themeId, "");
        if (cacheKey.equals(savedKey)) {
            return SceneCacheModel.fromJsonObj(getPreferences().getString("KEY_SCENE_CACHE-" + themeId, ""));
        } else {
            return null;
        }
    }

    public static synchronized void saveSceneCache(int themeId, SceneCacheModel sceneCacheModel) {
        // The key uses the model's requestTime, not the save time, so a model built before
        // midnight and saved after it is stored under the earlier day and misses on the next load.
        String cacheKey = cacheKey(sceneCacheModel.requestTime);
        getPreferences().putString("KEY_SCENE_CACHE_KEY-" + themeId, cacheKey);
        getPreferences().putString("KEY_SCENE_CACHE-" + themeId, sceneCacheModel.toJsonObject().toString());
    }


    public static class SceneCacheModel implements PtcBaseEntity {
        public ArrayList<KGSong> kgSongs;
        public String sign;
        public ScenePlaylist scenePlaylist;

        /**
         * Set when the model is built and kept through the JSON round trip, because saveSceneCache
         * builds the key from it.
         */
        private long requestTime;

        private SceneCacheModel() {
        }

        public SceneCacheModel(ArrayList<KGSong> kgSongs, String sign, ScenePlaylist scenePlaylist) {
            this.kgSongs = kgSongs;
            this.sign = sign;
            this.scenePlaylist = scenePlaylist;
            this.requestTime = System.currentTimeMillis();
        }

        /**
         * kgMusics is always written, as an empty array when kgSongs is null, while scenePlaylist
         * is omitted when null. A JSONException returns the object filled so far.
         */
        public JSONObject toJsonObject() {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (kgSongs != null) {
                for (int i = 0; i < kgSongs.size(); i++) {
                    KGSong song = kgSongs.get(i);
                    jsonArray.put(song.toJsonObject());
                }
            }
            try {
                jsonObject.put("kgMusics", jsonArray);
                jsonObject.put("sign", sign);
                jsonObject.put("requestTime", requestTime);
                if (scenePlaylist != null) {
                    jsonObject.put("scenePlaylist", scenePlaylist.toJSONObject());
                }
            } catch (JSONException e) {
            }
            return jsonObject;
        }

        /**
         * Returns null when the text is not valid JSON. Missing fields leave kgSongs and
         * scenePlaylist null, and give the optString and optLong defaults for sign and
         * requestTime.
         */
        public static SceneCacheModel fromJsonObj(String jsonString) {
            SceneCacheModel sceneCacheModel = new SceneCacheModel();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArray = jsonObject.optJSONArray("kgMusics");
                if (jsonArray != null) {
                    ArrayList<KGSong> kgMusics = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                        KGSong song = KGSong.fromJsonObject(jsonObject1);
                        kgMusics.add(song);
                    }
                    sceneCacheModel.kgSongs = kgMusics;
                }
                sceneCacheModel.sign = jsonObject.optString("sign");
                sceneCacheModel.requestTime = jsonObject.optLong("requestTime");
                JSONObject scenePlaylistJson = jsonObject.optJSONObject("scenePlaylist");
                if (scenePlaylistJson != null) {
                    sceneCacheModel.scenePlaylist = ScenePlaylist.fromJSONObject(scenePlaylistJson);
                }
            } catch (JSONException ignored) {
                return null;
            }
            return sceneCacheModel;
        }
    }
}
