/*
 * Fetches running-mode data for an id with a GET request and parses it into a RunModeResult.
 * fetchRunMode builds the request and callback and runs them through RequestExecutor2, swallowing
 * any exception. It then always asks the callback to fill the result, so a failed request shows up
 * as an unsuccessful result rather than a throw. The callback rejects status 0, missing data and
 * an empty list. Otherwise it adds one song per list entry and copies the data's descriptive
 * fields.
 */
package com.zaltatro.android.app.player.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RunModeFetcher {
    /**
     * Filled in place by the callback. success stays false and the strings stay null unless
     * parsing reaches its end.
     */
    public static class RunModeResult {
        public boolean success;
        public String errorMessage;
        public int errorCode;
        public ArrayList<KGMusic> songs = new ArrayList<>();
        public String kcode;
        public String uid;
        public String nickname;
        public String date;
        public String name;
        public String picture;
    }

    /**
     * 获取跑步模式
     */
    public RunModeResult fetchRunMode(int id) {

        RunModeResult result = new RunModeResult();

        ProtocolRequest request = new RunModeRequest();
        RunModeCallback call = new RunModeCallback();
        Hashtable<String, Object> requestParam = new Hashtable<>();
        // The id is the only request parameter.
        requestParam.put("id", id);
        request.setParams(requestParam);

        RequestExecutor2 executor2 = RequestExecutor2.create();
        try {
            // The callback is read right after this returns, so the response string must already
            // be set when the call ends.
            executor2.request(request, (ResponseCallback) call);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception; with no response string set, the result reports "string is
        // null".
        call.getResponseData(result);
        return result;
    }


    private class RunModeCallback extends AbsResponseCallback<RunModeResult> {
        @Override
        public void getResponseData(RunModeResult o) {

            if (TextUtils.isEmpty(responseString)) {
                o.success = false;
                o.errorMessage = "string is null";
            } else {
                try {

                    JSONObject obj = new JSONObject(responseString);
                    // Status 0 is the error branch: the error text and errcode are copied and
                    // success stays false.
                    boolean statusSuccess = obj.optInt("status") == 0;
                    if (statusSuccess) {
                        o.success = false;
                        o.errorMessage = obj.optString("error");
                        o.errorCode = obj.optInt("errcode");
                        return;
                    }

                    JSONObject objData = obj.optJSONObject("data");
                    if (objData == null) {
                        o.success = false;
                        o.errorMessage = "data is null";
                        return;
                    }
                    JSONArray lists = objData.optJSONArray("lists");
                    // An empty list counts as failure, so a successful result always holds at
                    // least one song.
                    if (lists == null || lists.length() == 0) {
                        o.success = false;
                        o.errorMessage = "lists is null";
                        return;
                    }
                    int size = lists.length();
                    JSONObject item;
                    // Each entry becomes a KGMusic with hash and size for the standard, 320 and sq
                    // variants. A missing key yields 0 or an empty string through the opt getters.
                    for (int i = 0; i < size; i++) {
                        item = lists.optJSONObject(i);
                        KGMusic song = new KGMusic();
                        song.setDuration(item.optInt("duration"));
                        song.setFileName(item.optString("filename"));
                        song.setFileSize320(item.optLong("filesize_320"));
                        song.setFileSizeSq(item.optLong("filesize_sq"));
                        song.setHash(item.optString("hash"));
                        song.setHash320(item.optString("hash_320"));
                        song.setHashSq(item.optString("hash_sq"));
                        song.setBitrate(item.optInt("bitrate"));
                        song.setFileSize(item.optLong("filesize"));

                        o.songs.add(song);
                    }
                    // These fields and success are set only after every entry is added, so a
                    // JSONException thrown earlier leaves success false.
                    o.kcode = objData.optString("kcode");
                    o.uid = objData.optString("uid");
                    o.nickname = objData.optString("nickname");
                    o.date = objData.optString("date");
                    o.name = objData.optString("name");
                    o.picture = objData.optString("pic");
                    o.success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A GET request whose address comes from the config key; it sends no body, and the module name
     * labels the request.
     */
    private class RunModeRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_RUNNING_SHARE_INFO;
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
            return "播放页跑步模式";
        }


    }
}
