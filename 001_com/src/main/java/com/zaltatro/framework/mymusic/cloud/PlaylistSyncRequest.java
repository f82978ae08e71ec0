/*
 * Posts a playlist's id, type and the caller's total version to a configured cloud-list endpoint
 * and reads back the new versions and list count. execute runs the request, and on an exception
 * calls prepareRetry and tries once more, giving up silently after a second failure. The request
 * body is plain JSON with the login user id and token, and extra signed parameters go into
 * requestParams built from the same body text. The handler keeps the raw reply and only parses it
 * when getResponseData is called.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class PlaylistSyncRequest {

    private long userId;
    private int totalVer;
    /**
     * Starts as an empty list with capacity one.
     */
    private List<Object> extras = null;
    private Playlist playlist;

    public PlaylistSyncRequest(long userId, int totalVer, Playlist playlist) {
        this.userId = userId;
        this.totalVer = totalVer;
        this.playlist = playlist;
        if (extras == null) {
            extras = new ArrayList<Object>(1);
        }
    }

    public PlaylistSyncResult execute() {
        SyncRequest request = new SyncRequest();
        // The handler gets the request's encryption key and IV, so both come from this one request
        // instance.
        SyncResponseHandler responseHandler = new SyncResponseHandler(request.getEncryptKey(), request.getEncryptIv());
        PlaylistSyncResult result = new PlaylistSyncResult();
        try {
            RequestExecutor2.create().execute(request, responseHandler);

        } catch (Exception e) {
            // The same request and handler objects are reused for the retry, so content captured
            // by the first attempt stays unless a new non-empty body replaces it.
            request.prepareRetry();
            e.printStackTrace();
            try {
                RequestExecutor2.create().execute(request, responseHandler);
            } catch (Exception e1) {
                request.prepareRetry();
                e1.printStackTrace();
            }
        }

        // With no usable reply the result keeps code 0, so a code of 144 marks a parsed success.
        responseHandler.getResponseData(result);
        return result;
    }


    public class SyncRequest extends SignedRequest {

        @Override
        protected void prepareParams() {

        }

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject root = null;
            HttpEntity entity = null;
            try {
                root = new JSONObject();

                // userid and token are read from the current login at the moment the body is
                // built.
                root.put("userid", UserVipHelper.getLoginUserId());
                root.put("token", UserVipHelper.getTokenOrCloud());
                root.put("listid", playlist.getPosition());
                root.put("total_ver", totalVer);
                root.put("type", playlist.getMediaType());

                // requestParams is replaced on each call, so repeated builds do not pile up entries.
                // Whatever addLastAreaInfo puts in is copied into the builder, and the builder
                // output is merged back into requestParams.
                requestParams = new Hashtable<String, Object>();
                addLastAreaInfo(requestParams);

                RequestParamsBuilder builder = RequestParamsBuilder.create();
                if (requestParams.size() > 0) {
                    Iterator<Map.Entry<String, Object>> iterator = requestParams.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> next = iterator.next();
                        builder.put(next.getKey(), next.getValue());
                    }
                }

                // builder gets the exact body text sent below, so root must not change between
                // here and the entity line or the two would differ.
                requestParams.putAll(builder.withBody(root.toString()).build());

                entity = new StringEntity(root.toString(), "utf-8");
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
                // Any JSON or encoding failure yields a null entity instead of an exception.
                entity = null;
            }
            return entity;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "CloudMusic";
        }

        @Override
        public String getUrl() {
            // Returns the configured address as is, with no built-in default.
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenCloudlistmoduleUrlDeleteListV3);
        }

    }

    public class SyncResponseHandler extends DecryptingRequest<PlaylistSyncResult> {

        private String body = null;

        public SyncResponseHandler(String aesKey, String aesIv) {
            super(aesKey, aesIv);
        }

        @Override
        public void getResponseData(PlaylistSyncResult data) {
            if (body != null) {
                try {
                    JSONObject json = new JSONObject(body);
                    int status = json.optInt("status");
                    if (status == 1) {
                        JSONObject result = json.getJSONObject("data");

                        // saveLastArea runs first, so it sees the reply's data even if a later
                        // read throws.
                        saveLastArea(result);
                        data.setCode((short) 144);
                        // optLong yields 0 when userid is missing; the getInt reads throw
                        // JSONException instead, which the catch swallows, keeping fields already
                        // set.
                        data.setUserId(result.optLong("userid"));
                        data.setTotalVer(result.getInt("total_ver"));
                        data.setPreTotalVer(result.getInt("pre_total_ver"));

                        data.setListCount(result.getInt("list_count"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResponseBody(int status, String headResponse, int contentLength, byte[] bodyResponse) {
        }

        @Override
        public void onResponseHeaders(int status, String headResponse, int totalTime, Header[] bodyResponse) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void setContent(byte[] bodyResponse) {
            if (bodyResponse != null && bodyResponse.length > 0) {
                try {
                    // Decodes with the platform default charset, unlike the explicit UTF-8 used
                    // for the request body; null or empty input leaves body unchanged.
                    body = new String(bodyResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
