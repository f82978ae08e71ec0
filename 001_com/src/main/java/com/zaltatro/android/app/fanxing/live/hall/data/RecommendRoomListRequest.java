/*
 * Fetches a page of recommended rooms, whose response carries the rooms as a top-level data array,
 * and falls back to a cached first page when the request fails. fetchRecommendRooms signs the
 * paging parameters, plus the user's kugouId when logged in, and runs a synchronous GET.
 * RecommendRoomCallback parses the body into a RecommendRoomResult and writes it to the cache file
 * only for page 1 with a zero code.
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

public class RecommendRoomListRequest extends FxBaseRequest {

    public RecommendRoomResult fetchRecommendRooms(int page, int page_size) {

        RecommendRoomRequest request = new RecommendRoomRequest();
        // saveCache is true only for page 1, so later pages never overwrite the cached first page.
        ResponseCallback callback = new RecommendRoomCallback(page == 1);

        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(page_size));

        if (GlobalUserManager.getKugouId() > 0) {
            params.put("kugouId", String.valueOf(GlobalUserManager.getKugouId()));
        }

        addCommonParams();


        request.setParams(buildSignedParams());
        RecommendRoomResult result = new RecommendRoomResult();

        try {
            RequestExecutor2 exec = RequestExecutor2.create();
            exec.execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception ex) {
            // On page 1 the cached body is parsed into the result. hasMore is set only when the
            // cache held text, while fromCache is set for every page-1 fallback. errorCode stays
            // -1 unless the cached body carries a nonzero code; a parse failure also leaves it at
            // -1. Later pages return with errorCode -1 and null rooms.
            result.errorCode=-1;
            // Only the first page falls back to the cached response
            if (page == 1) {
                String cached = loadFromCache();
                result.parseJson(cached);
                if (!TextUtils.isEmpty(cached)) {
                    result.setHasMore(true);
                }
                result.fromCache = true;
            }
        }

        return result;
    }

    @Override
    protected String getCacheFileName() {
        return AppConfig.dataDir + "fx_live_recommend_list";
    }

    private static class RecommendRoomRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return FanxingConfigKeys.RECOMMEND_ROOM_LIST;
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
            // This request names the kan_live_collection_stars module, while the other hall
            // requests name kan_live.
            return "kan_live_collection_stars";
        }
    }


    public static class RecommendRoomResult {
        private boolean hasMore;
        private int errorCode;
        private boolean fromCache;
        private ArrayList<RoomInfo> rooms;

        /**
         * Unlike the live list, the rooms sit directly under "data" as an array. A JSON failure
         * partway keeps the rooms already added and sets errorCode to -1 without reading "code".
         */
        private void parseJson(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.optJSONArray("data");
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

        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
        }

        public ArrayList<RoomInfo> getRooms(){
            return this.rooms;
        }
    }

    private class RecommendRoomCallback implements ResponseCallback<RecommendRoomResult> {
        private String responseText;
        private boolean saveCache;

        private RecommendRoomCallback(boolean saveCache) {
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
         * An empty body sets errorCode to -1 and leaves rooms null. A body with a nonzero code is
         * still parsed but is not cached.
         */
        @Override
        public void getResponseData(RecommendRoomResult entity) {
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
