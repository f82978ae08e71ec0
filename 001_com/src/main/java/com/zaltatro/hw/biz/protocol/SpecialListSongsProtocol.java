/*
 * Posts a collection index to the endpoint under SPECIAL_LIST_SONGS and returns the songs grouped
 * under each key of the reply's "data" object. fetch runs the request through RequestExecutor2 and
 * then calls parseSongs on the handler, which reads the responseString inherited from
 * AbsResponseCallback. parseSongs turns each array under "data" into HifiSong objects with Gson,
 * applies the transfer parameters from the raw JSON, and tags each song with its key parsed as a
 * sheet id. Null is returned for an empty reply, a status of 0, a missing "data" object or any
 * unexpected exception.
 */
package com.zaltatro.hw.biz.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.CommonRequestEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils;
import com.zaltatro.hw.biz.repo.entity.HifiSong;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListSongsProtocol {

    class SpecialListSongsResponseHandler extends AbsResponseCallback {
        private String requestTag;

        public SpecialListSongsResponseHandler(String requestTag) {
            this.requestTag = requestTag;
        }

        @Override
        public void getResponseData(Object resultObj) {
        }

        public Map<String, List<HifiSong>> parseSongs() {
            // An empty response gives null, which differs from the empty map returned when "data"
            // has no keys.
            if (TextUtils.isEmpty(this.responseString)) {
                return null;
            }
            try {
                Gson gson = new Gson();
                JSONObject resultObj = new JSONObject(this.responseString);
                int status = resultObj.optInt("status");
                JSONObject data = resultObj.optJSONObject("data");
                // optInt gives 0 for a missing status, so a reply without "status" is also treated
                // as a failure.
                if (status == 0 || data == null) {
                    return null;
                }
                // Each key of "data" is a song sheet id mapped to its songs
                Iterator<?> keys = data.keys();
                // A HashMap, so the order of the keys in the reply is not kept.
                Map<String, List<HifiSong>> result = new HashMap();
                while (keys.hasNext()) {
                    List<HifiSong> songs;
                    String key = (String) keys.next();
                    JSONArray jSonArray = data.optJSONArray(key);
                    // A key whose value is not an array gets no entry in the map at all.
                    if (jSonArray == null) {
                        songs = null;
                    } else {
                        songs = new ArrayList();
                        int arrayLen = jSonArray.length();
                        for (int i = 0; i < arrayLen; i++) {
                            JSONObject songObj = jSonArray.optJSONObject(i);
                            HifiSong song = gson.fromJson(songObj.toString(), HifiSong.class);
                            try {
                                // The transfer parameters are applied from the raw JSON object, on
                                // top of the fields Gson has already mapped.
                                MusicTransParamUtils.applyTransParam(songObj, song);
                                // The key is trimmed and parsed as the sheet id, so " 1024" gives
                                // 1024; a non-numeric key such as "abc" fails for every song, each
                                // song is dropped, and the key maps to an empty list.
                                song.setSongSheetID(Integer.parseInt(key.trim()));
                                songs.add(song);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stored even when empty, so every key that held an array appears in the
                        // result.
                        result.put(key, songs);
                    }
                }
                return result;
            } catch (Exception e) {
                DebugLog.logError("hwlog", e);
                return null;
            }
        }
    }

    private class SpecialListSongsRequestPackage extends ProtocolRequest {
        String collectionIdx;

        SpecialListSongsRequestPackage(String collectionIdx) {
            this.collectionIdx = collectionIdx;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.SPECIAL_LIST_SONGS;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // The POST body carries collection_idx and each_collection_rows set to 0, encoded
                // as UTF-8.
                return new StringEntity(new CommonRequestEntity().addProperty("collection_idx", this.collectionIdx).addProperty("each_collection_rows", Integer.valueOf(0)).toJson(), "UTF-8");
            } catch (IOException e) {
                DebugLog.logException(e);
                // On failure the request is given a null body.
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "GetSpecialListSongs";
        }
    }

    public Map<String, List<HifiSong>> fetch(String collectionIdx, String requestTag) {
        SpecialListSongsRequestPackage requestPackage = new SpecialListSongsRequestPackage(collectionIdx);
        SpecialListSongsResponseHandler responseHandler = new SpecialListSongsResponseHandler(requestTag);
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.request(requestPackage, responseHandler);
            // Called after request returns, so responseString has already been filled by the time
            // it is parsed.
            return responseHandler.parseSongs();
        } catch (Exception e) {
            DebugLog.logError("hwlog", e);
            return null;
        }
    }

}
