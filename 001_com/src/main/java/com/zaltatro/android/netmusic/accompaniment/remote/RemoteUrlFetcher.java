package com.zaltatro.android.netmusic.accompaniment.remote;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the accompaniment matching service for the accompaniment of one song, synchronously on
 * the calling thread.
 */
public class RemoteUrlFetcher {

    /**
     * Returns the accompaniment's URL, or null when the request fails, the status is not 1 or the
     * song has none. The listener, when given, follows the request's timing.
     */
    public String fetchUrl(String songId, String hash, NetworkListener listener) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        if (!TextUtils.isEmpty(songId)) {
            params.put("songid", songId);
        }
        if (!TextUtils.isEmpty(hash)) {
            params.put("hash", hash);
        }
        UrlRequest request = new UrlRequest();
        request.setParams(params);
        UrlCallback callback = new UrlCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        if (listener != null) {
            executor.setNetworkListener(listener);
        }
        try {
            executor.execute(request, callback);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String[] url = new String[1];
        callback.getResponseData(url);
        return url[0];
    }

    private static class UrlRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return KtvConfigKeys.accompanyOptimalMatchingUrl;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return HttpGet.METHOD_NAME;
        }

        @Override
        public String getRequestModuleName() {
            return "Accompaniment";
        }
    }

    private static class UrlCallback extends AbsResponseCallback<String[]> {
        @Override
        public void getResponseData(String[] url) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                if (json.optInt("status") != 1) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    String value = data.optString("url");
                    url[0] = TextUtils.isEmpty(value) ? null : value;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
