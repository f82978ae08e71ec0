package com.zaltatro.framework.mymusic.cloud.protocol;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.remote.SongInfoLoader;
import com.zaltatro.android.share.countersign.text.CountersignRequest;
import com.zaltatro.common.network.RequestExecutor2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Matches local files to songs by their file hashes, through the same audio-info request that
 * SongInfoLoader makes (signed params, a "data" list of hashes, answers lined up with them).
 */
public class SongMatchProtocol {
    private final Context context;

    public SongMatchProtocol(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the request fails or the answer is not JSON. Song i of the result
     * belongs to hashes.get(i).
     */
    public SongMatchResult request(List<String> hashes, int sort) {
        HashMap<String, Object> params = new SongInfoLoader().buildRequestParams();
        params.put("sort", Integer.valueOf(sort));
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (String hash : hashes) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("hash", hash);
            data.add(item);
        }
        params.put("data", data);
        CountersignRequest signRequest = new CountersignRequest(params, "POST", AppConfigKeys.LISTEN_ALBUMMODULE_ALBUM_AUDIO_AUDIO_ALT);
        signRequest.setMode(CountersignRequest.MODE_JSON_BODY);
        try {
            RequestExecutor2.create().execute(signRequest, signRequest);
        } catch (Exception e) {
            return null;
        }
        SongMatchResult result = new SongMatchResult();
        try {
            JSONObject json = new JSONObject(signRequest.getResponseString());
            result.status = json.optInt("status");
            result.songs = new ArrayList<SongMatchResult.MatchedSong>();
            JSONArray array = json.optJSONArray("data");
            if (array != null && array.length() > 0) {
                array = array.optJSONArray(0);
            }
            int length = array == null ? 0 : array.length();
            for (int i = 0; i < length; i++) {
                SongMatchResult.MatchedSong song = new SongMatchResult.MatchedSong();
                JSONObject item = array.optJSONObject(i);
                JSONObject info = item == null ? null : item.optJSONObject("audio_info");
                if (info != null) {
                    song.setHash(info.optString("hash", ""));
                    song.setSongName(info.optString("songname", ""));
                }
                result.songs.add(song);
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }
}
