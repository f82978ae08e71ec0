/*
 * Fetches a user count from the "Viper_Splash" module with a GET request that has cache use
 * switched on. fetchSplash builds SplashRequest with the platform and version code and runs it
 * through RequestExecutor2. It then has SplashParser turn the body stored by setContent into a
 * SplashResult. The result is returned even when the request or parsing fails; its fields stay at
 * status 0 and user count 0 when nothing was parsed.
 */
package com.zaltatro.android.app.eq.net;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashConfigFetcher {

    private static class SplashRequest extends ProtocolRequest {

        public SplashRequest() {
            params = new Hashtable<>();
            params.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
            params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        }


        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_SOUND_USE_COUNT;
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
            return "Viper_Splash";
        }
    }

    public static class SplashResult {
        private long userCount;
        private int status;

        public SplashResult() {
        }

        public long getUserCount() {
            return userCount;
        }

        public int getStatus() {
            return status;
        }

    }

    private static class SplashParser implements ResponseCallback<SplashResult> {
        private String body;

        @Override
        public void setContent(byte[] data) {
            // A null or empty payload leaves body as it was, which is null for a fresh parser.
            if (data != null && data.length > 0) {
                try {
                    // The UTF-8 charset is always available, so the catch branch exists only to
                    // satisfy the String constructor's declared exception.
                    body = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The header and body callbacks do nothing; parsing relies only on what setContent stored.
         */
        @Override
        public void onResponseHeaders(int statusCode, String errorMessage, int expression, Header[] headers) {

        }

        @Override
        public void onResponseBody(int statusCode, String errorMessage, int expression, byte[] bodyBuffer) {

        }

        @Override
        public void getResponseData(SplashResult result) {
            try {
                JSONObject root = new JSONObject(body);
                // SplashParser writes SplashResult's private fields directly because both are
                // nested in this class. A missing status defaults to 0 and stops parsing, and any
                // other value is normalised, so callers see only 0 or 1. Example: status 3 becomes
                // 1, and then user_count is read.
                result.status = root.optInt("status", 0);
                if (result.status == 0) {
                    return;
                } else {
                    result.status = 1;
                }
                JSONObject data = root.optJSONObject("data");
                if (data == null) {
                    return;
                }
                // optLong yields 0 when user_count is absent, the same value left when data is
                // missing.
                result.userCount = data.optLong("user_count");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

    }

    public static SplashResult fetchSplash() {
        final SplashResult result = new SplashResult();
        final SplashParser callback = new SplashParser();
        SplashRequest request = new SplashRequest();
        try {
            final RequestExecutor2 requestExecutor = RequestExecutor2.create();
            requestExecutor.setUseCache(true);
            requestExecutor.execute(request, callback);
            // Parsing happens only after execute returns, so by then setContent has had its chance
            // to store the body.
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
