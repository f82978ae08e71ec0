/*
 * Fetches details for a song by title and hash from a configured URL and maps the JSON reply into
 * an ExtraInfo. fetchSongInfo calls requestSongInfo, which builds a sorted, signed parameter map
 * and sends it as a GET query through RequestExecutor2, optionally on a given engine.
 * SongInfoCallback then parses the received text into a SongInfoResult. Failures surface as null
 * from fetchSongInfo rather than as exceptions.
 */
package com.zaltatro.framework.service.metadata;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.ktv.framework.common.util.SignUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class SongInfoLoader {

    /**
     * 根据参数查询获得该歌曲的详细信息
     */
    public com.zaltatro.android.common.entity.ExtraInfo fetchSongInfo(String title, String hash, int engineId, String key) {
        // Returns null when the request throws, because requestSongInfo then returns null and
        // reading song throws into this catch. It also returns null when the reply had no data
        // object.
        try {
            SongInfoResult result = requestSongInfo(title, hash, engineId, key);
            return result.song;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private SongInfoResult requestSongInfo(String title, String hash, int engineId, String key) {
        Map<String, Object> params = buildParams(title, hash, key);
        SongInfoRequest request = new SongInfoRequest(params);
        SongInfoCallback callback = new SongInfoCallback();
        SongInfoResult mResult = null;
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            // An engineId of 0 keeps the executor's default engine.
            if (engineId != 0) {
                executor.setEngineId(engineId);
            }
            executor.execute(request, (ResponseCallback) callback);
            // The result is created only after execute returns, so a failed request leaves mResult
            // null.
            mResult = new SongInfoResult();
            callback.getResponseData(mResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mResult;
    }

    /**
     * status and errorCode stay 0 when absent, and song stays null without a data object.
     */
    class SongInfoResult {
        int status;
        int errorCode;
        ExtraInfo song;
    }

    class SongInfoRequest implements NetworkRequest2 {
        private Map params;

        public SongInfoRequest(Map params) {
            this.params = params;
        }

        @Override
        public String getRequestModuleName() {
            // The module name is the simple class name, "SongInfoRequest".
            return getClass().getSimpleName();
        }

        @Override
        public String getUrl() {
            ConfigManager2 mConfigManager = ConfigManager2.getInstance();
            return mConfigManager
                    .getString(AppConfigKeys.KTV_ACCOMPANY_URL_OPTIMAL_MATCHING_ACCOMPANY_2_LISTEN);
        }

        /**
         * Keys are iterated in sorted order, form-encoded as UTF-8 and joined by "&", with no
         * leading "?". For example, fileName "a b" and platform "android" give
         * "fileName=a+b&platform=android". Every value must be non-null, since toString is called
         * on each.
         */
        @Override
        public String getGetRequestParams() {
            if (params == null || params.size() < 0)
                return "";
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            Set keySet = params.keySet();
            Iterator i = new TreeSet(keySet).iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                NameValuePair nvp = new BasicNameValuePair(key, params.get(key).toString());
                nvps.add(nvp);
            }
            String encodedParams = URLEncodedUtils.format(nvps, HTTP.UTF_8);
            return encodedParams;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }
    }


    private Map<String, Object> buildParams(String title, String hash, String key) {
        // The TreeMap keeps keys in natural order, so both signing and iteration see the
        // parameters sorted.
        Map<String, Object> params = Collections.synchronizedMap(
                new TreeMap<String, Object>());
        params.put("version", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        params.put("platform", "android");
        // A null or empty hash is left out entirely, so it is neither sent nor signed.
        if (!TextUtils.isEmpty(hash)) {
            params.put("hash", hash);
        }
        params.put("fileName", StringUtils.toFileName(title));
        params.put("source", key);
        // sign is computed before it is put, so the map handed to signParams holds version,
        // platform, the optional hash, fileName and source, but not sign itself. A parameter added
        // after this line would be sent but not signed.
        params.put("sign", SignUtil.signParams(params));
        return params;
    }


    class SongInfoCallback extends AbsResponseCallback<SongInfoResult> implements NetworkListener {

        /**
         * The NetworkListener progress events are all ignored.
         */
        @Override
        public void onRequestStart() {
        }

        @Override
        public void onResponseCode(int percent) {
        }

        @Override
        public void onRequestEnd() {
        }

        @Override
        public void onConnectSuccess() {
        }

        @Override
        public void onReadStart() {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void getResponseData(SongInfoResult result) {
            // Parses the inherited responseString. requestSongInfo calls this after execute
            // returns.
            parseResponse(responseString, result);
        }

        private void parseResponse(String respStr, SongInfoResult baseResult) {
            if (TextUtils.isEmpty(respStr) || baseResult == null) {
                return;
            }
            try {
                JSONObject baseResp = new JSONObject(respStr);
                // optInt yields 0 for missing keys, so status and errorCode are set even when data
                // is absent.
                baseResult.status = baseResp.optInt("status");
                baseResult.errorCode = baseResp.optInt("error_code");

                ExtraInfo extraInfo = new ExtraInfo();
                // Without data, song stays null and fetchSongInfo returns null.
                if (baseResp.has("data")) {
                    JSONObject data = baseResp.getJSONObject("data");
                    // Reply keys map to setters one-to-one in the order below, e.g. bitrate into
                    // setCopyright and songname into setAlbum. optString yields "" for any missing
                    // key.
                    extraInfo.setCopyright(data.optString("bitrate"));
                    extraInfo.setCoverUrl(data.optString("duration"));
                    extraInfo.setPublisher(data.optString("extname"));
                    extraInfo.setAuthor(data.optString("filesize"));
                    extraInfo.setLyricsUrl(data.optString("hash"));
                    extraInfo.setTitle(data.optString("singername"));
                    extraInfo.setArtist(data.optString("songid"));
                    extraInfo.setAlbum(data.optString("songname"));
                    extraInfo.setGenre(data.optString("scid"));
                    extraInfo.setYear(data.optString("song_type"));
                    extraInfo.setComment(data.optString("remark"));

                    baseResult.song = extraInfo;
                }

            } catch (JSONException e) {
                // A non-object data value or malformed text lands here. Fields already set stay
                // set, and song remains null.
                e.printStackTrace();
            }
        }
    }


}
