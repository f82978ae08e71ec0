package com.zaltatro.common.datacollect.pair;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pair (matching) copies of the collected events: when the server turns pairing on, each
 * event that asks for it keeps its UploadPairBean JSON with its record, and once the records are
 * sent those JSON texts are posted to the pairing URL as one JSON array, so the server can match
 * them with the packets.
 */
public class PairManager {

    static final ConfigKey ENABLE_KEY = new ConfigKey("listen.statsmodule.datacollect_pair_enable");
    static final ConfigKey UPLOAD_URL = new ConfigKey("listen.statsmodule.url.datacollect_pair");

    private static final PairManager instance = new PairManager();

    public static PairManager getInstance() {
        return instance;
    }

    /** Off unless the server config turns it on. */
    public boolean isEnabled() {
        try {
            return ConfigManager2.getInstance().getBoolean(ENABLE_KEY, false);
        } catch (Exception e) {
            return false;
        }
    }

    /** Posts the pair texts (empty and unparsable ones are left out); nothing when none is left. */
    public void sendPairData(List<String> texts) throws Exception {
        if (texts == null || texts.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                try {
                    array.put(new JSONObject(text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (array.length() == 0) {
            return;
        }
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.request(new PairRequest(array.toString()), new PairCallback());
        } finally {
            executor.release();
        }
    }

    private static class PairRequest implements NetworkRequest2 {
        private final String body;

        PairRequest(String body) {
            this.body = body;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                StringEntity entity = new StringEntity(body, "UTF-8");
                entity.setContentType("application/json");
                return entity;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(UPLOAD_URL);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "DataCollectPair";
        }

        @Override
        public String getGetRequestParams() {
            return "";
        }

        @Override
        public Header[] getHeaders() {
            return null;
        }
    }

    private static class PairCallback implements ResponseCallback<Object> {
        @Override
        public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        }

        @Override
        public void setContent(byte[] buffer) {
        }

        @Override
        public void getResponseData(Object result) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }
    }
}
