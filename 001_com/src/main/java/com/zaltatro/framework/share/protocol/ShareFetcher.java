package com.zaltatro.framework.share.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Turns a long share link into the short link that goes out with a share, through the share
 * module's short-URL service (LISTEN_SHAREMODULE_URL_SHORTURL); the link of a user's own or PC
 * list, which only its owner may share, goes with the user's id and token. The service answers a
 * code and a url: code 0 is a short link, 2 means the content may not be shared; a failed request
 * gives code 1 and an answer without a link gives code 3.
 */
public class ShareFetcher {

    public static final int CODE_OK = 0;
    public static final int CODE_NETWORK_ERROR = 1;
    public static final int CODE_NOT_SHAREABLE = 2;
    public static final int CODE_EMPTY = 3;

    public static class FetchResult {
        public int code;
        public String url;
    }

    /** The short link of url. */
    public FetchResult fetch(String url) {
        return shorten(url, null, false);
    }

    /** The short link of a lyric poster's page; desc comes URL-encoded. */
    public FetchResult fetch(String desc, String imageUri, String songId, String channel, String key) {
        return fetch(ShareRequest.buildLyricUrl(channel, desc, imageUri, songId, key));
    }

    /** The short link of a user's own or PC list, asked for as its logged-in owner. */
    public FetchResult fetchListShortUrl(String url) {
        return shorten(url, null, true);
    }

    /** The short link of a song's url; hash names the song, so the service can refuse it (code 2). */
    public static FetchResult shorten(String url, String hash) {
        return shorten(url, hash, false);
    }

    /**
     * Whether a user's own list may be shared (a private list may not): 1 when the list info says
     * it is published, else 0, also when the request fails.
     */
    public int checkPlaylist(long listId, String userId, int sourceType) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("listid", listId);
        if (userId != null) {
            params.put("userid", userId);
        }
        params.put("type", sourceType);
        ListInfoRequest request = new ListInfoRequest();
        request.setParams(params);
        AbsResponseCallback<Object> callback = new AbsResponseCallback<Object>() {
            @Override
            public void getResponseData(Object data) {
            }
        };
        try {
            RequestExecutor2.create().execute(request, callback);
            JSONObject json = new JSONObject(callback.getResponseString());
            JSONObject data = json.optJSONObject("data");
            return json.optInt("status") == 1 && data != null && data.optInt("is_publish") == 1 ? 1 : 0;
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    private static FetchResult shorten(String url, String hash, boolean asOwner) {
        FetchResult result = new FetchResult();
        if (TextUtils.isEmpty(url)) {
            // no link to shorten (no list page address configured)
            result.code = CODE_EMPTY;
            return result;
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("url", url);
        if (!TextUtils.isEmpty(hash)) {
            params.put("hash", hash);
        }
        if (asOwner) {
            params.put("userid", UserVipHelper.getLoginUserId());
            String token = UserVipHelper.getToken();
            if (token != null) {
                params.put("token", token);
            }
        }
        ShortUrlRequest request = new ShortUrlRequest();
        request.setParams(params);
        AbsResponseCallback<Object> callback = new AbsResponseCallback<Object>() {
            @Override
            public void getResponseData(Object data) {
            }
        };
        try {
            RequestExecutor2.create().execute(request, callback);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
            result.code = CODE_NETWORK_ERROR;
            return result;
        }
        String answer = callback.getResponseString();
        if (TextUtils.isEmpty(answer)) {
            result.code = CODE_EMPTY;
            return result;
        }
        try {
            JSONObject json = new JSONObject(answer);
            result.code = json.optInt("code", CODE_EMPTY);
            result.url = json.optString("url", null);
            if (result.code == CODE_OK && TextUtils.isEmpty(result.url)) {
                result.code = CODE_EMPTY;
            }
        } catch (Exception e) {
            result.code = CODE_EMPTY;
        }
        return result;
    }

    private static class ListInfoRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenCloudlistmoduleUrlGetListInfo;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    private static class ShortUrlRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_SHAREMODULE_URL_SHORTURL;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }
}
