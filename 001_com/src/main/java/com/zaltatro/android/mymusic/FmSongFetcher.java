package com.zaltatro.android.mymusic;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.mymusic.personalfm.RepeatSongFetcher;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.channel.model.ChannelSongList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fetches the songs of the personal (guess-you-like) FM. One request carries the action that the
 * params name (a refresh, a like, a song put in the trash, a blocked singer, ...) with the song it
 * concerns, the favourites, the hashes the client holds and, where set, the client's playlists,
 * trash and recommend sources; the reply holds the next songs in the same form as the repeated-song
 * request's (RepeatSongFetcher).
 */
public class FmSongFetcher {

    protected final Context context;
    /** The play source the fetched songs are tagged with, e.g. "/私人FM-0" or "首页". */
    protected final String source;
    private JSONArray uploadArray;
    private JSONArray trashArray;
    private boolean uploadEnabled;
    private JSONArray recommendSource;

    public FmSongFetcher(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    /** The client's playlists, sent when upload is enabled. */
    public void setUploadArray(JSONArray uploadArray) {
        this.uploadArray = uploadArray;
    }

    /** The songs and tags in the trash, sent when upload is enabled. */
    public void setTrashArray(JSONArray trashArray) {
        this.trashArray = trashArray;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    /** The recommend sources ({"h", "w", "t"} items), sent when not empty. */
    public void setRecommendSource(JSONArray recommendSource) {
        this.recommendSource = recommendSource;
    }

    /**
     * Sends the request and parses the reply. The result is never null: on a failed request it
     * keeps status 0 and no songs, and taskInfo tells how the request went.
     */
    public FmFetchResult fetch(FmTaskParams params) {
        FmFetchResult result = new FmFetchResult();
        FetchParser parser = new FetchParser();
        try {
            RequestExecutor2.create().request(new FetchRequest(buildRequestParams(params)), (ResponseCallback) parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.taskInfo = parser.taskInfo;
        String content = parser.getResponseText();
        if (content != null) {
            try {
                parse(content, result, source);
                result.rawJson = content;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Fills the result from a reply: status, error code, the clean flag (the queue is to be
     * cleared before the songs are added), the source key for the next request and the songs,
     * tagged with source, with the hashes of the songs kept.
     */
    public static void parse(String content, FmFetchResult result, String source) throws JSONException {
        JSONObject res = new JSONObject(content);
        result.status = res.optInt("status");
        result.errorCode = res.optInt("error_code");
        JSONObject data = res.optJSONObject("data");
        if (data == null) {
            return;
        }
        result.needClear = data.optInt("is_clean") != 0;
        result.sourceKey = data.optString("source_key", null);
        ChannelSongList songList = RepeatSongFetcher.FetchResponseParser.parseSongs(data, data.optString("mode"));
        // 9 is the guess-you-like FM's type, as in FavPlaylistLoader.
        songList.setType(-1);
        songList.setTotal(9);
        songList.setSource(source);
        result.hashes = new ArrayList<>();
        if (songList.getSongs() != null) {
            for (KGSong song : songList.getSongs()) {
                song.setSource(source);
                result.hashes.add(song.getHash());
            }
        }
        result.songList = songList;
    }

    /**
     * The fields every request carries: app, version, user, device, time and its key, the FM mode
     * and the action with its song, and the source key of the last fetch. Null when they cannot be
     * written as JSON.
     */
    public JSONObject buildBaseParams(FmTaskParams params) {
        Hashtable<String, Object> table = FavPlaylistLoader.getCommonParams();
        String appid = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
        String appkey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
        String clientver = String.valueOf(DisplayUtils.getVersionCode(context));
        String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
        table.put("appid", appid == null ? "" : appid);
        table.put("clientver", clientver);
        table.put("platform", "android");
        table.put("userid", UserVipHelper.getLoginUserId());
        table.put("mid", StringUtils.toMid(DisplayUtils.getDeviceId(context)));
        table.put("clienttime", clienttime);
        table.put("key", Md5Helper.getMd5(appid + appkey + clientver + clienttime));
        table.put("mode", params.mode == 1282 ? "peak" : "normal");
        JSONObject body = RequestBodyEncoder.toJson(table);
        try {
            body.put("action", params.type);
            body.put("songcnt", params.count);
            if (params.hash != null) {
                JSONObject song = new JSONObject();
                song.put("h", params.hash);
                song.put("name", params.songName);
                song.put("album", params.albumName);
                song.put("singer", params.artistName);
                body.put("song", song);
            }
            if (params.singers != null) {
                JSONArray singers = new JSONArray();
                for (SingerInfo singer : params.singers) {
                    JSONObject item = new JSONObject();
                    item.put("id", singer.getId());
                    item.put("name", singer.getName());
                    singers.put(item);
                }
                body.put("singerinfo", singers);
            }
            body.put("client_hashes", toHashArray(params.hashes));
            body.put("fav_list", new JSONArray(params.favIds));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return body;
    }

    /** The base fields, the uploads when enabled and the recommend sources when set. */
    public JSONObject buildRequestParams(FmTaskParams params) {
        JSONObject body = buildBaseParams(params);
        if (body == null) {
            return null;
        }
        try {
            if (uploadEnabled) {
                body.put("client_playlist", uploadArray == null ? new JSONArray() : uploadArray);
                body.put("trash", trashArray == null ? new JSONArray() : trashArray);
            }
            if (recommendSource != null && recommendSource.length() > 0) {
                body.put("recommend_source", recommendSource);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private static JSONArray toHashArray(List<String> hashes) {
        JSONArray array = new JSONArray();
        if (hashes != null) {
            for (String hash : hashes) {
                JSONObject item = new JSONObject();
                try {
                    item.put("h", hash);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(item);
            }
        }
        return array;
    }

    /** What one request asks: the action, the song or singers it concerns, and what the client holds. */
    public static class FmTaskParams {
        /** The action, e.g. "garbage", "black_singer" or "update_recommend_source". */
        public String type;
        /** The FM mode: 1282 asks for the climax parts ("peak"), anything else for whole songs. */
        public int mode = AudioSettingsPreferences.getInstance().getPersonalFmMode();
        public int count;
        public String hash;
        public String songName;
        public String albumName;
        public String artistName;
        public SingerInfo[] singers;
        /** Hashes of the songs the client holds from the last fetch. */
        public List<String> hashes;
        /** Ids (or hashes) of the songs in the favourites. */
        public List<String> favIds = new ArrayList<>();
        private JSONArray recommendSource;

        public String getHash() {
            return hash;
        }

        public String getArtistName() {
            return artistName;
        }

        public JSONArray getRecommendSource() {
            return recommendSource;
        }

        public void setRecommendSource(JSONArray recommendSource) {
            this.recommendSource = recommendSource;
        }
    }

    /** The reply: the songs, whether the queue is to be cleared first, and how the request went. */
    public static class FmFetchResult {
        public int status;
        public int errorCode;
        public boolean needClear;
        public ChannelSongList songList;
        public String sourceKey;
        /** Hashes of the fetched songs, in order. */
        public ArrayList<String> hashes;
        public NetTaskInfo taskInfo;
        /** The reply's text, kept for the cache of the guess-you-like songs. */
        public String rawJson;
    }

    private static class FetchParser extends ApmListener<FmFetchResult> {
        NetTaskInfo taskInfo;

        @Override
        public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
            this.taskInfo = netTaskInfo;
        }

        @Override
        public void getResponseData(FmFetchResult result) {
        }
    }

    private static class FetchRequest extends ProtocolRequest {
        private final JSONObject body;

        FetchRequest(JSONObject body) {
            this.body = body;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_RECOMMENDMODULE_URL_PERSONAL;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                return new StringEntity(body == null ? "{}" : body.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }
}
