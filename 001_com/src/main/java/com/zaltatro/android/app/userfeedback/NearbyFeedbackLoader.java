/*
 * Fetches a list of feedback entries with a GET request carrying platform, version and mid
 * parameters, and parses the JSON reply into public fields. fetchNearby passes its response object
 * to RequestExecutor2 as the callback and returns that same object. Its fields are set by
 * setContent, so callers read status, errcode, isShow and items from the returned value.
 */
package com.zaltatro.android.app.userfeedback;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyFeedbackLoader {
    int pageSize = 30;

    /**
     * A fresh response is built on each call. Any exception from the executor is printed and
     * swallowed, and the response then keeps its defaults: status 0, errcode 0 and an empty items
     * list.
     */
    public NearbyResponse fetchNearby() {
        NearbyResponse nearbyResponse = new NearbyResponse();
        // An initial capacity of 3 matches the three query parameters put below.
        Hashtable<String, Object> hashtable = new Hashtable<>(3);
        hashtable.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
        hashtable.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        hashtable.put("mid", DisplayUtils.getMid(KGApplication.getContext()));
        NearbyRequest nearbyRequest = new NearbyRequest();
        nearbyRequest.setParams(hashtable);
        try {
            RequestExecutor2.create().execute(nearbyRequest, nearbyResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nearbyResponse;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its loader. Only setContent
     * does any work; the other callback methods are empty.
     */
    public class NearbyResponse implements ResponseCallback<FeedbackItem> {
        public int errcode;
        public String errorMsg;
        public int isShow;
        public List<FeedbackItem> items = new ArrayList<>();
        public int status;

        @Override
        public void onResponseHeaders(int i, String str, int i2, Header[] headerArr) {
        }

        /**
         * Decodes the body as UTF-8 and sets the fields in order. A parse error partway through
         * leaves the earlier fields set and the later ones at their defaults, and every exception
         * is printed and dropped.
         */
        @Override
        public void setContent(byte[] bArr) {
            try {
                JSONObject jSONObject = new JSONObject(new String(bArr, "UTF-8"));
                this.status = jSONObject.getInt("status");
                this.errcode = jSONObject.getInt("errcode");
                this.errorMsg = jSONObject.getString("error");
                // optJSONObject returns null when data is absent. The next line then throws, and
                // the catch below absorbs it with items left empty.
                JSONObject optJSONObject = jSONObject.optJSONObject("data");
                this.isShow = optJSONObject.getInt("is_show");
                JSONArray optJSONArray = optJSONObject.optJSONArray("list");
                if (optJSONArray == null || optJSONArray.length() <= 0) {
                    return;
                }
                for (int i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                    // Entries that are not objects or have no id are skipped. A missing title or
                    // url becomes an empty string, and a non-numeric id becomes 0.
                    if (optJSONObject2 != null && optJSONObject2.has("id")) {
                        FeedbackItem feedbackItem = new FeedbackItem();
                        feedbackItem.setId(optJSONObject2.optInt("id"));
                        feedbackItem.setTitle(optJSONObject2.optString("title"));
                        feedbackItem.setUrl(optJSONObject2.optString("url"));
                        this.items.add(feedbackItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(FeedbackItem feedbackItem) {
        }

        @Override
        public void onResponseBody(int i, String str, int i2, byte[] bArr) {
        }
    }

    /**
     * Binds the request to the FAQ common config key and issues a GET with no body. Its query
     * parameters come from setParams in fetchNearby.
     */
    public static class NearbyRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_FAQ_COMMON;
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
            return "MusicZoneNearby";
        }
    }
}
