package com.zaltatro.android.netmusic.bills.rankinglist.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fetches the songs of one ranking, a page at a time, or of the period ranking (day, week). The
 * request runs on the calling thread. Each song's source path is the title given, so plays are
 * counted under the list they came from. Returns null when the request fails or the status is not 1.
 */
public class RankingListApi {
    private final Context context;
    private final int rankId;
    private final int rankType;
    private final String title;

    public RankingListApi(Context context, int rankId, int rankType, String title) {
        this.context = context;
        this.rankId = rankId;
        this.rankType = rankType;
        this.title = title;
    }

    public RankingListApi(Context context, String title) {
        this(context, 0, 0, title);
    }

    public BillsInfo getRankingSongs(int page, int pageSize) {
        Hashtable<String, Object> params = baseParams(page);
        params.put("rankid", rankId);
        params.put("ranktype", rankType);
        params.put("pagesize", pageSize);
        return parse(execute(ListenConfigKeys.listenRankmoduleUrlSong, "RankSong", params));
    }

    /** period names the ranking's span, e.g. "day". */
    public BillsInfo getDayRanking(int page, String period) {
        Hashtable<String, Object> params = baseParams(page);
        params.put("period", period);
        return parse(execute(ListenConfigKeys.listenRankmoduleUrlVol, "RankVol", params));
    }

    private Hashtable<String, Object> baseParams(int page) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("plat", DisplayUtils.getPlatform(context));
        params.put("version", DisplayUtils.getVersionCode(context));
        params.put("page", page);
        return params;
    }

    private static String execute(ConfigKey key, String moduleName, Hashtable<String, Object> params) {
        SongRequest request = new SongRequest(key, moduleName);
        request.setParams(params);
        SongCallback callback = new SongCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            return callback.getResponseString();
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Reads data.info as songs and data.total as the ranking's size. */
    private BillsInfo parse(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("status") != 1) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            JSONArray info = data == null ? null : data.optJSONArray("info");
            ArrayList<KGSong> songs = new ArrayList<>();
            if (info != null) {
                for (int i = 0; i < info.length(); i++) {
                    KGSong song = KGSong.fromJsonObject(info.optJSONObject(i));
                    song.setSourcePath(title);
                    songs.add(song);
                }
            }
            BillsInfo result = new BillsInfo();
            result.setTitle(title);
            result.setSongs(songs);
            result.setTotal(data == null ? songs.size() : data.optInt("total", songs.size()));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static class SongRequest extends ProtocolRequest {
        private final ConfigKey key;
        private final String moduleName;

        SongRequest(ConfigKey key, String moduleName) {
            this.key = key;
            this.moduleName = moduleName;
        }

        @Override
        public ConfigKey getConfigKey() {
            return key;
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
            return moduleName;
        }
    }

    private static class SongCallback extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object data) {
        }
    }
}
