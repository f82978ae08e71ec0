package com.zaltatro.android.mymusic.localmusic.albummatch;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Matches local files to the library by file name and hash (the match-by-file-name address): one
 * answer entry per file, in the files' order, with the singer, song name, publish time and the
 * matched song's id. Call it off the main thread.
 */
public class MusicFileProcessor {

    /** What one file matched; an entry the server could not match has empty names. */
    public static class ProcessResultItem {
        private String singerName;
        private String songName;
        private long publishTime;
        private MatchInfo matchInfo;

        public String getSingerName() {
            return singerName;
        }

        public String getSongName() {
            return songName;
        }

        /** The publish time in milliseconds; 0 when unknown. */
        public long getPublishTime() {
            return publishTime;
        }

        /** The matched library song; null without a match. */
        public MatchInfo getMatchInfo() {
            return matchInfo;
        }
    }

    /** The matched library song: its mix id. */
    public static class MatchInfo {
        private long id;

        public long getId() {
            return id;
        }
    }

    public static class ProcessResult {
        public List<ProcessResultItem> items;
    }

    /**
     * Null when the request fails or the server refuses (status other than 1). matchType and
     * source go with the request as "type" and "source".
     */
    public ProcessResult process(Context context, List<KGFile> files, int matchType, int source) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        JSONArray data = new JSONArray();
        try {
            for (KGFile file : files) {
                JSONObject entry = new JSONObject();
                entry.put("filename", file == null || file.getFileName() == null ? "" : file.getFileName());
                entry.put("hash", file == null || file.getFileHash() == null ? "" : file.getFileHash());
                data.put(entry);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
            return null;
        }
        MatchRequest request = new MatchRequest(data, matchType, source);
        MatchResponse response = new MatchResponse();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) response);
        } catch (Exception e) {
            DebugLog.printException(e);
            return null;
        }
        return response.parse();
    }

    private static class MatchRequest extends ProtocolRequest {
        private final JSONArray data;
        private final int matchType;
        private final int source;

        MatchRequest(JSONArray data, int matchType, int source) {
            this.data = data;
            this.matchType = matchType;
            this.source = source;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_SONG_URL_MATCH_BYFILENAME;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject body = new JSONObject();
                body.put("type", matchType);
                body.put("source", source);
                body.put("data", data);
                StringEntity entity = new StringEntity(body.toString(), "UTF-8");
                entity.setContentType("application/json");
                return entity;
            } catch (JSONException | UnsupportedEncodingException e) {
                DebugLog.printException(e);
                return null;
            }
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "MusicFileProcessor";
        }
    }

    private static class MatchResponse extends AbsResponseCallback<Object> {

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(Object result) {
        }

        ProcessResult parse() {
            if (TextUtils.isEmpty(responseString)) {
                return null;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                JSONArray data = root.optJSONArray("data");
                if (root.optInt("status") != 1 || data == null) {
                    return null;
                }
                ProcessResult result = new ProcessResult();
                result.items = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entry = data.optJSONObject(i);
                    ProcessResultItem item = new ProcessResultItem();
                    if (entry != null) {
                        item.singerName = entry.optString("singername");
                        item.songName = entry.optString("songname");
                        item.publishTime = entry.optLong("publish_time") * 1000L;
                        long mixId = entry.optLong("mixsongid");
                        if (mixId > 0) {
                            item.matchInfo = new MatchInfo();
                            item.matchInfo.id = mixId;
                        }
                    }
                    result.items.add(item);
                }
                return result;
            } catch (JSONException e) {
                DebugLog.printException(e);
                return null;
            }
        }
    }
}
