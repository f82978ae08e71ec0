/*
 * Fetches the climax time ranges of several tracks in one POST request and returns them as
 * ClimaxInfo objects. requestClimaxInfo stores the given lists in fields that both inner classes
 * read. The request builds one JSON entry per hash, and the response is matched back to those
 * hashes by position. The request runs synchronously through RequestExecutor2, and the result is
 * parsed only after it returns.
 */
package com.zaltatro.android.app.player.climax.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.climax.entity.ClimaxInfo;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.musiczone.util.MusicZoneParams;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClimaxInfoProtocol {
    /**
     * Shared with the inner request and response; each call replaces them, so one instance should
     * handle one request at a time.
     */
    private ArrayList<Integer> audioIds;
    private ArrayList<String> hashes;

    /**
     * Returns the entries with a valid range, which may be an empty list when the status is not 1
     * or the data does not line up. It returns null only when executing the request or reading the
     * response throws. hashes must be non-null, because the request reads its size while it is
     * built, before the try.
     */
    public ArrayList<ClimaxInfo> requestClimaxInfo(ArrayList<Integer> audioIds, ArrayList<String> hashes) {
        ArrayList<ClimaxInfo> result = new ArrayList<>();
        // The fields must be set before the request is created, since its hashCount initializer
        // reads hashes.size().
        this.hashes = hashes;
        this.audioIds = audioIds;
        ClimaxInfoRequest audioClimaxInfoRequest = new ClimaxInfoRequest();
        ResponseCallback audioClimaxInfoResponse = new ClimaxInfoResponse();
        try {
            RequestExecutor2.create().execute(audioClimaxInfoRequest, audioClimaxInfoResponse);
            // Parses the response string saved during execute, so it has to run after it.
            audioClimaxInfoResponse.getResponseData(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugLog.isDebugEnabled()) {
                DebugLog.error("AudioClimaxInfoProtocol", "getAudioClimaxInfo exception: " + e.getMessage());
            }
            return null;
        }
    }

    private class ClimaxInfoResponse extends AbsResponseCallback<ArrayList<ClimaxInfo>> {
        @Override
        public void getResponseData(ArrayList<ClimaxInfo> climaxInfos) {
            if (!TextUtils.isEmpty(this.responseString)) {
                if (DebugLog.isDebug) {
                    DebugLog.error("AudioClimaxInfoProtocol", "respStr: " + this.responseString);
                }
                try {
                    JSONObject response = new JSONObject(this.responseString);
                    if (response.optInt("status") == 1) {
                        JSONArray dataArray = response.optJSONArray("data");
                        // The response entries are matched to the requested hashes by index
                        if (dataArray != null && dataArray.length() > 0 && dataArray.length() == ClimaxInfoProtocol.this.hashes.size()) {
                            if (DebugLog.isDebug) {
                                DebugLog.error("AudioClimaxInfoProtocol", "jsonArray length: " + dataArray.length());
                            }
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject item = dataArray.getJSONObject(i);
                                // Entries with a missing or null start or end time are skipped;
                                // the loop index still advances, so later entries stay matched to
                                // their hashes.
                                if (!(item == null || item.isNull("start_time") || item.isNull("end_time"))) {
                                    ClimaxInfo audioClimaxInfo = new ClimaxInfo();
                                    audioClimaxInfo.setAudioId(item.optInt("audio_id"));
                                    // The hash is taken from the request list at the same index
                                    // and lowercased; the audio id is taken from the response.
                                    String hash = (String) ClimaxInfoProtocol.this.hashes.get(i);
                                    if (!TextUtils.isEmpty(hash)) {
                                        audioClimaxInfo.setHash(hash.toLowerCase());
                                    }
                                    long startTime = item.optLong("start_time");
                                    long endTime = item.optLong("end_time");
                                    audioClimaxInfo.setStartTime(startTime);
                                    audioClimaxInfo.setEndTime(endTime);
                                    // Only a positive, ordered time range is kept
                                    if (startTime > 0 && endTime > 0 && startTime < endTime) {
                                        climaxInfos.add(audioClimaxInfo);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class ClimaxInfoRequest extends ProtocolRequest {

        /**
         * Fixed when the request is constructed, so the body has exactly as many entries as there
         * were hashes at that moment.
         */
        private int hashCount = ClimaxInfoProtocol.this.hashes.size();

        public ClimaxInfoRequest() {
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenSongClimaxAudio;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject params = new JSONObject();
            JSONArray dataArray = new JSONArray();
            try {
                // The body starts from the shared base parameters; the per-track entries are added
                // under data.
                params = MusicZoneParams.buildBaseParams();
                for (int i = 0; i < this.hashCount; i++) {
                    JSONObject item = new JSONObject();
                    // A null or empty id list sends 0 as every audio id. Otherwise ids are read at
                    // the same index as the hashes, so the id list must be at least as long as the
                    // hash list.
                    if (ClimaxInfoProtocol.this.audioIds == null || ClimaxInfoProtocol.this.audioIds.size() <= 0) {
                        item.put("audio_id", 0);
                    } else {
                        item.put("audio_id", ClimaxInfoProtocol.this.audioIds.get(i));
                    }
                    item.put("hash", ClimaxInfoProtocol.this.hashes.get(i));
                    dataArray.put(i, item);
                }
                params.put("data", dataArray);
            } catch (JSONException e) {
                // A JSON error is only printed, and whatever part of the body was built is still
                // sent.
                e.printStackTrace();
            }
            StringEntity stringEntity = null;
            try {
                // The body is sent as UTF-8 text; if creating the entity fails, null is returned
                // as the entity.
                stringEntity = new StringEntity(params.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return stringEntity;
        }

        @Override
        public String getRequestModuleName() {
            return "AudioClimaxInfoProtocol";
        }
    }
}
