package com.zaltatro.android.recentweek.protocol;

import com.zaltatro.android.recentweek.entity.RecentSongResult;
import com.zaltatro.android.recentweek.util.RecentSongParser;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.CommonUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;

import java.util.Hashtable;

/**
 * The songs a user listened to in the last week (listenRecentWeekRankListV2Url), asked for by the
 * logged-in user about targetUserId. RecentSongParser fills the result; with shouldCache the
 * day's list is kept under the target user's cache key (RecentWeekHelper2.buildKey).
 */
public class RecentSongRequest {
    private final long userId;
    private final long targetUserId;
    private final boolean shouldCache;

    public RecentSongRequest(long userId, long targetUserId, boolean shouldCache) {
        this.userId = userId;
        this.targetUserId = targetUserId;
        this.shouldCache = shouldCache;
    }

    /** Fills and returns result; a failed request leaves its status at 0. */
    public RecentSongResult execute(RecentSongResult result) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userid", userId);
        params.put("touserid", targetUserId);
        params.put("token", UserVipHelper.getToken() == null ? "" : UserVipHelper.getToken());
        params.put("appid", DisplayUtils.getAppId());
        params.put("clientver", DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("clienttime", System.currentTimeMillis() / 1000);
        // Signed over every parameter above, so the signature is added last.
        params.put("signature", CommonUtils.signParamsTable(DisplayUtils.getSignKey(), params));
        SongsRequest request = new SongsRequest();
        request.setParams(params);
        BodyCallback callback = new BodyCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            RecentSongParser.parseRecentSongsInto(callback.body, result, targetUserId, shouldCache);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static class SongsRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRecentWeekRankListV2Url;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "RecentWeekSongs";
        }
    }

    /** Keeps the body as UTF-8 text for the parser. */
    private static class BodyCallback implements ResponseCallback<Object> {
        String body;

        @Override
        public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        }

        @Override
        public void setContent(byte[] data) {
            if (data != null) {
                try {
                    body = new String(data, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    body = new String(data);
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(Object result) {
        }
    }
}
