/*
 * Fetches a star list from the STAR_LIST endpoint with a signed GET request and turns the
 * response's data array into RoomInfo objects. fetchStarList adds the common fields to the
 * inherited params, signs them and runs the request synchronously through RequestExecutor2. It
 * then asks the callback to parse the UTF-8 text it captured into a StarListResult. Any failure is
 * printed and swallowed, so the caller always gets a result object, though its room list may be
 * null.
 */
package com.zaltatro.android.app.fanxing.live.hall.data;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionStarListRequest extends FxBaseRequest {

    /**
     * Returns a result whose getRooms() is null when the request throws or the body is empty. The
     * callback is asked for data only after execute has stored the body, so the two calls must
     * stay in this order.
     */
    public StarListResult fetchStarList() {
        StarListRequest request = new StarListRequest();
        ResponseCallback callback = new StarListCallback();

        addCommonParams();
        request.setParams(buildSignedParams());
        StarListResult result = new StarListResult();
        try {
            RequestExecutor2 exec = RequestExecutor2.create();
            exec.execute(request, callback);
            callback.getResponseData(result);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static class StarListResult {
        private ArrayList<RoomInfo> rooms;

        /**
         * Expects an object whose "data" key holds an array of room objects. If that key is
         * missing, rooms stays null. If an element fails to parse partway, the rooms already added
         * are kept and the rest are dropped.
         */
        private void parseJson(String json){
            try{
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.getJSONArray("data");
                this.rooms = new ArrayList<RoomInfo>();

                RoomInfoParser parser = new RoomInfoParser();
                for (int i=0; i<array.length(); i++){
                    this.rooms.add(parser.parseRoomInfo(array.getJSONObject(i)));
                }

            } catch (JSONException ignored) {
            }
        }

        /**
         * May be null when no response was parsed, so callers must check before iterating.
         */
        public List<RoomInfo> getRooms() {
            return this.rooms;
        }
    }

    /**
     * Describes a GET to the STAR_LIST config key with no body; all inputs travel in the signed
     * parameters set on it.
     */
    private static class StarListRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return FanxingConfigKeys.STAR_LIST;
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

    private static class StarListCallback implements ResponseCallback<StarListResult> {
        private String responseText;

        /**
         * Keeps the body only when it is non-empty. A null or empty body leaves responseText null,
         * and getResponseData then skips parsing.
         */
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

        @Override
        public void getResponseData(StarListResult entity) {
            if (!TextUtils.isEmpty(responseText)) {
                entity.parseJson(responseText);
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }

}
