/*
 * Caches playlist and album data as JSON strings in two CacheManager stores, "net_playlist" and
 * "net_album". Page results are serialised with Gson under "playlist" + id + page number and
 * written on TaskExecutor. Song lists are stored under "music" + id and written on the calling
 * thread. Unless a song write is marked onlyFree, its id and a timestamp go into a
 * "music_can_cache_list" index, which bounds how many song lists keep their data. Clearing blanks
 * an entry rather than deleting it.
 */
package com.zaltatro.android.netmusic.bills.special.superior.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.CoverUtils;
import com.zaltatro.android.netmusic.bills.special.superior.entity.PlaylistNewResult;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperiorCache {

    /**
     * 获取 歌单/专辑 缓存
     *
     * @param globalId 歌单globalId
     * @param pageNum  页数
     * @return json
     */
    public static String getCachedPlaylist(String globalId, int pageNum) {
        if (TextUtils.isEmpty(globalId))
            return null;

        String cachedData;
        // Keys are "playlist" + normalised id + page, with no separator. A normalised id X on page
        // 2 reads "playlistX2", matching what cachePlaylist writes.
        globalId = CoverUtils.replaceSuffixWithZero(globalId);
        cachedData = CacheManager.getInstance(KGApplication.getContext(), "net_playlist")
                .getString("playlist" + globalId + pageNum);
        return cachedData;
    }

    /**
     * 缓存专辑歌单
     *
     * @param globalId 歌单globalId
     * @param albumId  专辑albumId
     * @param result   数据
     * @param pageNum  页数
     */
    public static void cachePlaylist(final String globalId,final boolean isNeedCacheAlbum,final int albumId, final PlaylistNewResult result,
                                     final int pageNum) {
        // An empty id or a null result stores nothing. The write runs later on TaskExecutor, so a
        // read made right after this call can still miss.
        if (TextUtils.isEmpty(globalId) || result == null)
            return;

        final String useGlobalId = CoverUtils.replaceSuffixWithZero(globalId);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Gson serialises the whole result; an empty string skips the write.
                String json = new Gson().toJson(result);

                if (TextUtils.isEmpty(json))
                    return;

                CacheManager.getInstance(KGApplication.getContext(), "net_playlist")
                        .putString("playlist" + useGlobalId + pageNum, json);

                // The copy under the album id stays in the "net_playlist" store, and that id is
                // not normalised.
                if (isNeedCacheAlbum)
                    CacheManager.getInstance(KGApplication.getContext(), "net_playlist")
                            .putString("playlist" + albumId + pageNum, json);
            }
        });
    }

    /**
     * 获取 歌单/专辑 歌曲缓存
     *
     * @param globalId 歌单globalId
     * @return json
     */
    public static String getCachedPlaylistByGlobalId(String globalId) {
        // An albumId of -1 turns off the album fallback.
        return getCachedMusic(globalId, -1);
    }

    /**
     * Looks up the raw, non-normalised globalId in "net_playlist" first, then albumId in
     * "net_album" when it is above 0. An empty string counts as missing, which is how cleared
     * entries read, and null means neither store has data.
     */
    public static String getCachedMusic(String globalId, int albumId) {
        if (!TextUtils.isEmpty(globalId)) {
            String cachedData;
            cachedData = CacheManager.getInstance(KGApplication.getContext(), "net_playlist")
                    .getString("music" + globalId);
            if (!TextUtils.isEmpty(cachedData)) {
                return cachedData;
            }
        }

        if (albumId > 0) {
            String cachedData = CacheManager.getInstance(KGApplication.getContext(), "net_album")
                    .getString("music" + albumId);
            if (!TextUtils.isEmpty(cachedData)) {
                return cachedData;
            }
        }
        return null;
    }

    /**
     * 缓存 歌单歌曲
     *
     * @param globalId 歌单globalId
     * @param json     数据
     */
    public static void cacheMusic(String globalId, String json, boolean onlyFree) {
        // -1 routes the write to the playlist store.
        cacheMusicEntry(globalId, -1, json, onlyFree);
    }

    /**
     * 缓存专辑歌曲
     *
     * @param albumId 专辑albumId
     * @param json    数据
     */
    public static void cacheAlbumMusic(int albumId, String json, boolean onlyFree) {
        // An empty globalId routes the write to the album store.
        cacheMusicEntry("", albumId, json, onlyFree);
    }

    /**
     * 缓存 歌单/专辑 歌曲
     *
     * @param globalId 歌单globalId
     * @param albumId  专辑albumId
     * @param json     数据
     */
    public static void cacheMusicEntry(String globalId, int albumId, String json,
                                       boolean onlyFree) {
        // Needs non-empty json and either a non-empty globalId or an albumId above 0. When both
        // ids are given, the data is stored under globalId only.
        if ((TextUtils.isEmpty(globalId) && albumId <= 0) || TextUtils.isEmpty(json)) {
            return;
        }
        if (!TextUtils.isEmpty(globalId)) {
            CacheManager cacheManager = CacheManager.getInstance(KGApplication.getContext(), "net_playlist");
            cacheManager.putString("music" + globalId, json);
        } else if (albumId > 0) {
            CacheManager cacheManager = CacheManager.getInstance(KGApplication.getContext(), "net_album");
            cacheManager.putString("music" + albumId, json);
        }

        // onlyFree stores the data but adds no index entry.
        if (onlyFree)
            return;
        // The index store is chosen by albumId alone: "net_album" when albumId > 0, otherwise
        // "net_playlist".
        CacheManager cacheManager = CacheManager.getInstance(KGApplication.getContext(),
                (albumId > 0) ? "net_album" : "net_playlist");
        JSONArray jsonArray = cacheManager.getJSONArray("music_can_cache_list");
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(globalId)) {
                jsonObject.put("globalId", globalId);
            } else if (albumId > 0) {
                jsonObject.put("albumId", albumId);
            }
            // currentTime is the sort key for trimming. A JSONException is only printed, and the
            // entry is still recorded.
            jsonObject.put("currentTime", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        // At 50 or more entries the index is rebuilt. Entries for this same id are dropped and the
        // rest are sorted newest first. The newest 30 are kept and the music of the others is
        // cleared. E.g. 52 entries with one match keep 30 and clear 21. jsonObject is then
        // appended. Below the limit, older entries for this same id are dropped before appending.
        if (jsonArray.length() >= 50) {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    if (!TextUtils.isEmpty(globalId)) {
                        if (!TextUtils.equals(globalId,
                                jsonArray.getJSONObject(i).optString("globalId"))) {
                            list.add(jsonArray.getJSONObject(i));
                        }
                    } else if (albumId > 0) {
                        if (albumId != jsonArray.getJSONObject(i).optInt("albumId")) {
                            list.add(jsonArray.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Long.signum of the difference gives -1, 0 or 1, putting the newest first.
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    return compareTime(o1, o2);
                }

                public int compareTime(JSONObject o1, JSONObject o2) {
                    return Long.signum(
                            o2.optLong("currentTime") - o1.optLong("currentTime"));
                }
            });
            List<JSONObject> keptEntries = new ArrayList<>();
            for (JSONObject entry : list) {
                if (keptEntries.size() < 30) {
                    keptEntries.add(entry);
                } else {
                    // Evicted ids are cleared according to the kind of the current call: a
                    // globalId call blanks playlist music, and any other call blanks album music.
                    if (!TextUtils.isEmpty(globalId)) {
                        removeCachedMusic(entry.optString("globalId"));
                    } else {
                        removeCachedAlbumMusic(entry.optInt("albumId"));
                    }
                }
            }
            jsonArray = new JSONArray();
            for (JSONObject entry : keptEntries) {
                jsonArray.put(entry);
            }
            jsonArray.put(jsonObject);
        } else {
            jsonArray = withoutEntry(jsonArray, globalId, albumId);
            jsonArray.put(jsonObject);
        }
        // The rebuilt or filtered index replaces the stored one in a single write.
        cacheManager.putJSONArray("music_can_cache_list", jsonArray);

    }

    /**
     * 清除歌单歌曲缓存
     *
     * @param globalId 歌单globalId
     */
    public static void removeCachedMusic(String globalId) {
        clearCachedMusic(globalId, -1);
    }

    /**
     * 清除专辑歌单歌曲缓存
     *
     * @param albumId 专辑albumId
     */
    public static void removeCachedAlbumMusic(int albumId) {
        clearCachedMusic("", albumId);
    }

    /**
     * 清除 歌单/专辑 歌曲缓存
     *
     * @param globalId 歌单globalId
     * @param albumId  专辑albumId
     */
    public static void clearCachedMusic(String globalId, int albumId) {
        // Clearing writes an empty string instead of deleting, which getCachedMusic reads as a
        // miss, and the index entry is left in place. With an empty globalId and an albumId of 0
        // or less, nothing is written.
        if (!TextUtils.isEmpty(globalId)) {
            CacheManager cacheManager = CacheManager.getInstance(KGApplication.getContext(), "net_playlist");
            cacheManager.putString(("music" + globalId), "");
        } else if (albumId > 0) {
            CacheManager cacheManager = CacheManager.getInstance(KGApplication.getContext(), "net_album");
            cacheManager.putString("music" + albumId, "");
        }
    }

    /**
     * Copies every entry except those for the given id, matched by globalId when it is non-empty
     * and by albumId otherwise. Elements that are not JSON objects are dropped.
     */
    private static JSONArray withoutEntry(JSONArray jsonArray, String globalId, int albumId) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject entry = jsonArray.optJSONObject(i);
            if (entry == null)
                continue;
            boolean same = !TextUtils.isEmpty(globalId)
                    ? TextUtils.equals(globalId, entry.optString("globalId"))
                    : albumId == entry.optInt("albumId");
            if (!same)
                result.put(entry);
        }
        return result;
    }
}
