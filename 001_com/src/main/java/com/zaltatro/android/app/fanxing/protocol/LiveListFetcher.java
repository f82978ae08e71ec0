/*
 * Fetches the live room list over GET and parses each element of the reply's data array into a
 * FanxingRoomInfo. fetch adds the common parameters inherited from FxBaseRequest and passes
 * buildSignedParams to the request. It then executes the request with a LiveResponseHandler, which
 * keeps the raw bytes as a UTF-8 string, and has the handler parse that string into a
 * LiveListResult. The request address comes from the liveList config key.
 */
package com.zaltatro.android.app.fanxing.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.entity.FanxingRoomInfo;
import com.zaltatro.android.app.fanxing.live.hall.data.FxBaseRequest;
import com.zaltatro.android.app.fanxing.live.hall.data.RoomInfoParser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.fanxing.config.FanxingConfigKeys;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListFetcher extends FxBaseRequest {
    public static class LiveListResult {
        private ArrayList<FanxingRoomInfo> items;

        /**
         * A JSON error is swallowed and leaves items as it stood at the throw. Items is null if
         * data is missing, or a partial list if a later element fails.
         */
        private void parseItems(String json) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray dataArr = obj.getJSONArray("data");
                items = new ArrayList<FanxingRoomInfo>();

                RoomInfoParser parser = new RoomInfoParser();
                for (int i = 0; i < dataArr.length(); i++) {
                    items.add(parser.parseClassify(dataArr.getJSONObject(i)));
                }

            } catch (JSONException e) {
            }

        }

        /**
         * Returns null when no body arrived or parsing failed before the list was created, so
         * callers must check for null.
         */
        public List<FanxingRoomInfo> getItems() {
            return items;
        }

    }

    public LiveListResult fetch() {

        LiveRequest request = new LiveRequest();
        ResponseCallback handler = new LiveResponseHandler();

        // addCommonParams runs first, and the set that buildSignedParams then returns becomes the
        // request's parameters.
        addCommonParams();
        request.setParams(buildSignedParams());
        LiveListResult result = new LiveListResult();
        try {
            RequestExecutor2 executor = RequestExecutor2.create();
            executor.execute(request, handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A result is returned even when execute throws. In that case getResponseData is skipped
        // and the items stay null.
        return result;

    }

    private static class LiveRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return FanxingConfigKeys.liveList;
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

    private static class LiveResponseHandler implements ResponseCallback<LiveListResult> {

        /**
         * Filled only by setContent. It stays null for a missing or empty body, or when decoding
         * fails.
         */
        private String body;

        @Override
        public void onResponseHeaders(int code, String message, int status, Header[] headers) {
        }

        @Override
        public void onResponseBody(int code, String message, int status, byte[] data) {
        }

        @Override
        public void setContent(byte[] content) {
            if (content != null && content.length > 0) {
                try {
                    body = new String(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void getResponseData(LiveListResult liveListResult) {
            // Nothing is parsed for an empty body, which leaves the result's items null.
            if (!TextUtils.isEmpty(body)) liveListResult.parseItems(body);
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // Paired with setContent, which decodes the raw bytes itself as UTF-8.
            return ResponseTypeChecker.ResponseChecker.binaryChecker;
        }

    }

}
