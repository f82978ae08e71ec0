/*
 * Fetches a page of live rooms from either the open-live or the regular list endpoint, and falls
 * back to a cached first page when the request fails. fetchRoomList builds and signs the
 * parameters and runs a synchronous GET. RoomListCallback parses the body into a
 * LiveRoomListResult and saves it to the cache file only for page 1 with a zero error code. On an
 * exception, page 1 is rebuilt from the cache and flagged so the caller can tell cached data from
 * fresh data.
 */
package com.zaltatro.android.app.fanxing.live.hall.data;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRoomListRequest extends FxBaseRequest {

    /**
     * kugouId is sent only for the regular list with a logged-in user; the open-live list never
     * carries it.
     */
    public LiveRoomListResult fetchRoomList(boolean openlive, int page, int page_size) {

        RoomListRequest request = new RoomListRequest(openlive);
        ResponseCallback callback = new RoomListCallback(page == 1);

        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(page_size));

        if (!openlive && GlobalUserManager.getKugouId() > 0) {
            params.put("kugouId", String.valueOf(GlobalUserManager.getKugouId()));
        }

        addCommonParams();

        request.setParams(buildSignedParams());
        LiveRoomListResult result = new LiveRoomListResult();

        try {
            RequestExecutor2 exec = RequestExecutor2.create();
            exec.execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception ex) {
            // errorCode stays -1 even after a successful cache parse, because parseJson only
            // overwrites it for a nonzero code or a parse failure. fromCache is true only when the
            // cache held text, while cacheFallback is true for any page-1 fallback. Later pages
            // return only errorCode -1 and null rooms.
            result.errorCode=-1;
            // Only the first page falls back to the cached response
            if (page == 1) {
                String cached = loadFromCache();
                result.parseJson(cached);
                if (!TextUtils.isEmpty(cached)) {
                    result.setFromCache(true);
                }
                result.cacheFallback = true;
            }
        }

        return result;
    }

    @Override
    protected String getCacheFileName() {
        return AppConfig.dataDir + "fx_live_recommend_list";
    }

    private static class RoomListRequest extends ProtocolRequest {
        private boolean online;
        public RoomListRequest(boolean openlive){
            this.online = openlive;
        }


        @Override
        public ConfigKey getConfigKey() {
            return this.online ? FanxingConfigKeys.OPEN_LIVE_ROOM_LIST : FanxingConfigKeys.LIVE_ROOM_LIST;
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
            return "kan_live";
        }
    }


    public static class LiveRoomListResult {
        private int total;
        private int hasNextFlag;
        private boolean fromCache;
        private boolean cacheFallback;
        private int errorCode;
        private ArrayList<RoomInfo> rooms;
        /**
         * Reads total, hasNextPage and list from the "data" object, with hasNextPage defaulting to
         * 1 when absent. The "code" check runs after the loop, so an element that fails to parse
         * sets errorCode to -1 and the top-level code is never read.
         */
        private void parseJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                JSONArray array = jsonObject_data.optJSONArray("list");
                this.total = jsonObject_data.optInt("total");
                this.hasNextFlag = jsonObject_data.optInt("hasNextPage", 1);
                this.rooms = new ArrayList<RoomInfo>();

                RoomInfoParser parser = new RoomInfoParser();
                for (int i = 0; i < array.length(); i++) {
                    this.rooms.add(parser.parseRoomInfo(array.getJSONObject(i)));
                }
                if (jsonObject.has("code") && jsonObject.getInt("code") != 0) {
                    this.errorCode = jsonObject.getInt("code");
                }
            } catch (JSONException ignored) {
                this.errorCode = -1;
            }
        }

        /**
         * True only for a flag of exactly 1; 0 or any other value means there is no further page.
         */
        public boolean hasNextPage() {
            return this.hasNextFlag == 1;
        }

        public ArrayList<RoomInfo> getRooms(){
            return this.rooms;
        }

        public boolean isCacheFallback() {
            return this.cacheFallback;
        }

        /**
         * True both when nothing was parsed (rooms is null) and when an empty list came back.
         */
        public boolean isEmpty() {
            return this.rooms == null || this.rooms.isEmpty();
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public void setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
        }

        public boolean isFromCache() {
            return this.fromCache;
        }
    }

    private class RoomListCallback implements ResponseCallback<LiveRoomListResult> {
        private String responseText;
        private boolean saveCache;

        private RoomListCallback(boolean saveCache) {
            this.saveCache = saveCache;
        }

        @Override
        public void setContent(byte[] bArray) {
            if (bArray != null && bArray.length > 0) {
                try {
                    this.responseText = new String(bArray, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResponseHeaders(int i, String s, int i1, Header[] headers) {

        }

        @Override
        public void onResponseBody(int i, String s, int i1, byte[] bytes) {

        }

        /**
         * An empty body sets errorCode to -1 and leaves rooms null. The cache is written only for
         * the first page and only when the parsed code is 0, so error responses never replace
         * cached data.
         */
        @Override
        public void getResponseData(LiveRoomListResult entity) {
            if (!TextUtils.isEmpty(responseText)) {
                entity.parseJson(responseText);
                if (saveCache && entity.errorCode == 0) {
                    saveToCache(responseText);
                }
            } else {
                entity.errorCode = -1;
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }
}
