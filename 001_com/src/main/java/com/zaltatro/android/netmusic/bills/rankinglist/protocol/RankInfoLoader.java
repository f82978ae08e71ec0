package com.zaltatro.android.netmusic.bills.rankinglist.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.bills.rankinglist.RankInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Fetches the rank module: one ranking's info (name, type, intro, images) from its info url, and
 * the list of rankings (with their top songs) from its list url. Requests run on the calling
 * thread; callers call them from an io scheduler. Both return null when the request fails or the
 * status is not 1.
 */
public class RankInfoLoader {
    private final Context context;

    public RankInfoLoader(Context context) {
        this.context = context;
    }

    /** The same request as {@link #requestRankInfo(int)}. */
    public RankInfo load(int rankId) {
        return requestRankInfo(rankId);
    }

    public RankInfo requestRankInfo(int rankId) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("rankid", rankId);
        params.put("plat", DisplayUtils.getPlatform(context));
        params.put("version", DisplayUtils.getVersionCode(context));
        return parse(execute(ListenConfigKeys.listenRankmoduleUrlInfo, "RankInfo", params));
    }

    /** All rankings, each with the names of its top songs and its child rankings. */
    public List<RankInfo> requestRankList() {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("plat", DisplayUtils.getPlatform(context));
        params.put("version", DisplayUtils.getVersionCode(context));
        params.put("withsong", 1);
        return parseList(execute(ListenConfigKeys.listenRankmoduleUrlList, "RankList", params));
    }

    private static String execute(ConfigKey key, String moduleName, Hashtable<String, Object> params) {
        RankRequest request = new RankRequest(key, moduleName);
        request.setParams(params);
        RankCallback callback = new RankCallback();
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

    /** Reads data.info of a rank list response; null unless the status is 1. */
    static List<RankInfo> parseList(String body) {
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
            List<RankInfo> ranks = new ArrayList<>();
            if (info != null) {
                for (int i = 0; i < info.length(); i++) {
                    RankInfo rank = RankInfo.parse(info.optJSONObject(i));
                    if (rank != null) {
                        ranks.add(rank);
                    }
                }
            }
            return ranks;
        } catch (Exception e) {
            return null;
        }
    }

    static RankInfo parse(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("status") != 1) {
                return null;
            }
            return RankInfo.parse(json.optJSONObject("data"));
        } catch (Exception e) {
            return null;
        }
    }

    private static class RankRequest extends ProtocolRequest {
        private final ConfigKey key;
        private final String moduleName;

        RankRequest(ConfigKey key, String moduleName) {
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

    private static class RankCallback extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object data) {
        }
    }
}
