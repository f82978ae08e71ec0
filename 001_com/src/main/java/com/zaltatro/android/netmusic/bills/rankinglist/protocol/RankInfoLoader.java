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
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Fetches one ranking's info (name, type, intro, images) from the rank module's info url. Runs
 * the request on the calling thread; callers call it from an io scheduler. Returns null when the
 * request fails or the status is not 1.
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
        RankInfoRequest request = new RankInfoRequest();
        request.setParams(params);
        RankInfoCallback callback = new RankInfoCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            return parse(callback.getResponseString());
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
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

    private static class RankInfoRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRankmoduleUrlInfo;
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
            return "RankInfo";
        }
    }

    private static class RankInfoCallback extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object data) {
        }
    }
}
