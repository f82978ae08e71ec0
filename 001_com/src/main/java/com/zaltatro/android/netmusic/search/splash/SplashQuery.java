/*
 * Holds the search keyword and the current song, and renders both as url-encoded strings for the
 * splash request parameters. The fields are private, so create is the way to fill them.
 */
package com.zaltatro.android.netmusic.search.splash;

import com.zaltatro.common.utils.UrlEncodeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashQuery {

    private String keyword;

    public String getKeyword() {
        // Encodes on each call; the stored keyword stays raw.
        return UrlEncodeUtils.urlEncode(keyword);
    }

    private SongInfo song;

    /**
     * A null song gives an encoded "{}", and null singers drop that key. A null hash is also left
     * out, because JSONObject.put with a null value removes the key.
     */
    public String getSongJson() {
        JSONObject o = new JSONObject();
        try {
            if (song != null) {
                if (song.singers != null) {
                    JSONArray singerArray = new JSONArray();
                    for (String s : song.singers) {
                        singerArray.put(s);
                    }
                    o.put("singers", singerArray);
                }
                o.put("hash", song.hash);
                o.put("album_id", song.albumId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return UrlEncodeUtils.urlEncode(o.toString());
    }

    public static SplashQuery create(String keyword, String hash, int albumId, String[] singers) {
        SplashQuery query = new SplashQuery();
        query.keyword = keyword;
        query.song = new SongInfo();
        query.song.hash = hash;
        query.song.albumId = albumId;
        query.song.singers = singers;
        return query;
    }

    private static class SongInfo {
        /**
         * singers: 歌手列表
         * hash: 歌曲hash
         * album_id: 专辑id
         */
        String[] singers;
        String hash;
        int albumId;
    }


}
