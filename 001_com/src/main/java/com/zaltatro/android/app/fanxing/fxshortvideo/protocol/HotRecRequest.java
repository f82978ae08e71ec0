/*
 * Requests one page of hot recommended short videos with a signed GET and parses the reply into a
 * mixed list of operate entries and video items. requestHotRec adds the page, area, direction and
 * user fields plus the common parameters to the inherited parameter map, signs them and runs
 * HotRecProtocol with a HotRecCallback. A successful first page is saved to a cache file. When the
 * request throws on page 1, that cached body is parsed instead.
 */
package com.zaltatro.android.app.fanxing.fxshortvideo.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.fxshortvideo.entity.ShortVideoOperateEntity;
import com.zaltatro.android.app.fanxing.live.hall.data.FxBaseRequest;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.entity.ShortVideoItemEntity;
import com.zaltatro.fanxing.pro.http.JsonUtils;
import com.zaltatro.fanxing.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotRecRequest extends FxBaseRequest {

    /**
     * Result of one page request: parsed entities, hasNext, an error code (0 when the server
     * reports none), and flags for cache use.
     */
    public static class HotRecResult {
        private ArrayList<PtcBaseEntity> entities;
        private int errorCode;
        /**
         * Set only when a page-1 fallback finds cached content.
         */
        private boolean down;
        /**
         * Set whenever the page-1 cache fallback runs, even if the cache is empty.
         */
        private boolean fromCache;
        private boolean hasNext;

        // Entries with "action_type" are operate entries, all others are video items.
        private void parseJson(String json) {
            int i = 0;
            try {
                JSONObject respObj = new JSONObject(json);
                JSONObject dataObj = respObj.getJSONObject("data");
                // optJSONArray returns null for a missing or non-array "list".
                JSONArray array = dataObj.optJSONArray("list");
                this.hasNext = dataObj.optBoolean("hasNext", false);
                // A fresh list is created on every parse, so a cache parse after a failed live
                // parse does not mix the two.
                this.entities = new ArrayList();
                while (i < array.length()) {
                    JSONObject singleObj = array.getJSONObject(i);
                    String singleJson = singleObj.toString();
                    if (singleObj.has("action_type")) {
                        ShortVideoOperateEntity entity = (ShortVideoOperateEntity) JsonUtils.fromJson(singleJson, ShortVideoOperateEntity.class);
                        if (entity != null) {
                            this.entities.add(entity);
                        }
                    } else {
                        ShortVideoItemEntity entity2 = (ShortVideoItemEntity) JsonUtils.fromJson(singleJson, ShortVideoItemEntity.class);
                        if (entity2 != null) {
                            this.entities.add(entity2);
                        }
                    }
                    i++;
                }
                // The server code is read after the list, so a non-zero code can come with parsed
                // entities. The presenter then still shows them.
                if (respObj.has("code") && respObj.getInt("code") != 0) {
                    this.errorCode = respObj.getInt("code");
                }
            } catch (JSONException e) {
                // Any JSON failure marks the result with -1, and entities stays null if the
                // failure happened before the list was created.
                this.errorCode = -1;
            }
        }

        public boolean isHasNext() {
            return this.hasNext;
        }

        public ArrayList<PtcBaseEntity> getEntities() {
            return this.entities;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public void setDown(boolean down) {
            this.down = down;
        }
    }

    private static class HotRecProtocol extends ProtocolRequest {
        public HotRecProtocol() {
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // GET request, so there is no body; the parameters go through setParams.
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.showMvShortvideoHot;
        }

        @Override
        public String getRequestModuleName() {
            return "kan_short_video";
        }
    }

    private class HotRecCallback implements ResponseCallback<HotRecResult> {
        private String body;
        /**
         * True only for page 1, which controls whether a successful body is cached.
         */
        private boolean firstPage;

        private HotRecCallback(boolean firstPage) {
            this.firstPage = firstPage;
        }

        @Override
        public void onResponseHeaders(int requestId, String errorMsg, int statusCode, Header[] headerArr) {
        }

        @Override
        public void setContent(byte[] bContent) {
            if (bContent != null && bContent.length > 0) {
                try {
                    this.body = new String(bContent, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void onResponseBody(int requestId, String errorMsg, int statusCode, byte[] bArr) {
        }

        @Override
        public void getResponseData(HotRecResult entity) {
            if (TextUtils.isEmpty(this.body)) {
                // An empty or missing body counts as failure without parsing.
                entity.errorCode = -1;
                return;
            }
            entity.parseJson(this.body);
            // Only an error-free page-1 response replaces the cache, so a server error never
            // overwrites the last good copy.
            if (this.firstPage && entity.errorCode == 0) {
                HotRecRequest.this.saveToCache(this.body);
            }
        }
    }

    @Override
    protected String getCacheFileName() {
        // One shared cache file, which always holds the last good page-1 body.
        return AppConfig.dataDir + "_short_video_hot_rec.data";
    }

    /**
     * first_page is the presenter's reset flag and drives the "down" parameter. Caching and the
     * fallback instead key on page == 1, so the two can differ.
     */
    public HotRecResult requestHotRec(boolean first_page, int page, String area_code, String city_code) {
        this.params.put("page", Integer.valueOf(page));
        this.params.put("area_code", area_code);
        this.params.put("city_code", city_code);
        this.params.put("down", Integer.valueOf(first_page ? 1 : 0));
        // The user id is sent only when positive.
        if (GlobalUserManager.getKugouId() > 0) {
            this.params.put("kugouId", Long.valueOf(GlobalUserManager.getKugouId()));
        }
        addCommonParams();
        HotRecProtocol protocol = new HotRecProtocol();
        boolean firstPage = page == 1;
        HotRecCallback callback = new HotRecCallback(firstPage);
        // Parameters must all be in the map before buildSignedParams runs, or they would be left
        // out of the signed set.
        protocol.setParams(buildSignedParams());
        HotRecResult entity = new HotRecResult();
        try {
            RequestExecutor2.create().execute(protocol, callback);
            callback.getResponseData(entity);
        } catch (Exception e) {
            // Set first and not reset by parseJson, so a cache fallback still returns -1. Example:
            // cached page with 10 items gives errorCode -1 with 10 entities, and the presenter
            // shows the list.
            entity.errorCode = -1;
            // The first page falls back to the cached response.
            if (firstPage) {
                String fromCache = loadFromCache();
                entity.parseJson(fromCache);
                // down is set only when the cache held something; an empty cache parses as a JSON
                // failure with errorCode -1 and no entities.
                if (!TextUtils.isEmpty(fromCache)) {
                    entity.setDown(true);
                }
                entity.fromCache = true;
            }
        }
        return entity;
    }
}
