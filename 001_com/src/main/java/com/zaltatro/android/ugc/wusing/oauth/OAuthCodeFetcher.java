/*
 * Fetches an OAuth authorization code. fetchAuthCode posts the app id, logged-in user id and token
 * to the authorize URL, then reads the response body kept by ResponseHolder right after execute
 * returns. The code is accepted only when the reply has status 1 and echoes the state that this
 * AuthRequest put into its URL. Each AuthRequest draws its own random state, so a reply matches
 * only the request that produced it. Exceptions from execute become SplashException; every other
 * failure returns null.
 */
package com.zaltatro.android.ugc.wusing.oauth;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.splash.exception.SplashException;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthCodeFetcher {

    /**
     * Exposes the body text that the request executor leaves in responseString.
     */
    private class ResponseHolder extends AbsResponseCallback {
        public String getResponseBody() {
            return this.responseString;
        }

        /** Nothing to fill in: fetchAuthCode parses the body that getResponseBody gives. */
        @Override
        public void getResponseData(Object result) {
        }
    }

    private class AuthRequest extends BaseProtocol {

        private String state = "12345678123456781234567812345678";

        /**
         * The state is the MD5 of a SecureRandom long, so each request carries a fresh random
         * value that fetchAuthCode compares with the reply.
         */
        public AuthRequest() {
            state = Md5Helper.md5("" + new SecureRandom().nextLong());
        }

        /**
         * The body has the form appid=…&userid=…&token=…. Null is returned only if the UTF-8
         * encoding is reported unsupported.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            StringBuffer body = new StringBuffer();
            String appId = ConfigManager2.getInstance().getString(
                    AppConfigKeys.listenUsersdkparamAppid);
            body.append("appid=").append(appId).append("&")
                    .append("userid=").append(UserVipHelper.getLoginUserId())
                    .append("&").append("token=")
                    .append(UserVipHelper.getTokenOrCloud());
            try {
                return new StringEntity(body.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        public String getUrl() {
            // Only the state varies per request; the other query parameters are fixed in the URL.
            return "https://openapi.example/v1/authorize?appid=YOUR_APP_ID&redirect_uri=http%3a%2f%2fredirect.example&state=" + state;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        public String getState() {
            return state;
        }

        @Override
        public String getRequestModuleName() {
            return "KGInsideOAuthProtocol";
        }
    }

    /**
     * Returns null when the body is empty or not JSON, status is not 1, "data" is missing, or the
     * state is empty or differs. For example, a status 1 reply carrying another request's state
     * gives null. A reply that passes but has no "code" returns an empty string, not null.
     */
    public String fetchAuthCode() throws SplashException {
        AuthRequest request = new AuthRequest();
        ResponseHolder response = new ResponseHolder();
        try {
            RequestExecutor2.create().execute(request, response);
        } catch (Exception e) {
            // Any exception from execute, checked or not, becomes a SplashException with an empty
            // message, and the cause is not kept.
            throw new SplashException("");
        }

        String stringData = response.getResponseBody();
        if (TextUtils.isEmpty(stringData)) return null;

        try {
            JSONObject jsonResult = new JSONObject(stringData);
            if (jsonResult.optInt("status") == 1) {
                JSONObject jsonData = jsonResult.optJSONObject("data");
                if (jsonData != null) {
                    String state = jsonData.optString("state");
                    if (!TextUtils.isEmpty(state) && state.equals(request.getState())) {
                        return jsonData.optString("code");
                    }
                }
            }
        } catch (JSONException e) {
        }

        return null;
    }
}
