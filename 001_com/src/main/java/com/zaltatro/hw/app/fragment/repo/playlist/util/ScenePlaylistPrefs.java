/*
 * Singleton preferences store named "TEAM_RECOMMEND_PREF" that caches scene playlists for the
 * logged-in user. saveScenePlaylists turns each playlist into JSON with toJSONObject and saves
 * them as one JSON array string.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.util;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.preferences.BasePreferences;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ScenePlaylist;

import java.util.List;

import org.json.JSONArray;

public class ScenePlaylistPrefs extends BasePreferences {

    public static volatile ScenePlaylistPrefs instance;

    private ScenePlaylistPrefs(String s) {
        super(s);
    }

    public static ScenePlaylistPrefs getInstance() {
        if (instance == null) {
            synchronized (ScenePlaylistPrefs.class) {
                if (instance == null) {
                    instance = new ScenePlaylistPrefs("TEAM_RECOMMEND_PREF");
                }
            }
        }
        return instance;
    }

    /**
     * The key ends with the login user id, so each account gets its own cache entry. A null or
     * empty list writes an empty string rather than removing the key, and list elements must be
     * non-null.
     */
    public void saveScenePlaylists(List<ScenePlaylist> scenePlaylists) {
        String key = "KEY_SCENE_PLAYLIST_CACHE" + UserVipHelper.getLoginUserId();
        if (scenePlaylists == null || scenePlaylists.size() == 0) {
            putString(key, "");
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < scenePlaylists.size(); i++) {
            jsonArray.put(scenePlaylists.get(i).toJSONObject());
        }
        putString(key, jsonArray.toString());
    }
}
