/*
 * Fetches the user's HiFi query result from a server and maps the JSON reply onto HifiQueryResult
 * with Gson. queryHifi sends a HifiQueryRequest through RequestExecutor2 with a HifiQueryHandler,
 * then reads the body that the handler stored. The request posts user id, inherited params and an
 * encrypted token block to a URL taken from config. The handler only buffers the text, and all
 * mapping happens in parseResult after the call returns.
 */
package com.zaltatro.android.app.eq.privilege.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.eq.privilege.protocol.entity.HifiQueryResult;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.protocol.BaseUserInfoRequest;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HifiQuery {
    private static class HifiQueryRequest extends BaseUserInfoRequest {

        public HifiQueryRequest() {
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Unlike the eligibility request, no data object is added, so the body holds only the
            // inherited params plus userid and p. Those two keys are put last and override params
            // entries with the same name.
            JSONObject requestBody = new JSONObject();
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    requestBody.put(entry.getKey(), entry.getValue());
                }
                JSONObject userJson = new JSONObject();
                // A missing login throws an exception in this block, and getPostRequestEntity
                // returns null in that case.
                UserInfo user = UserVipHelper.getLoginInfo();
                String token = user.token;
                requestBody.put("userid", user.userId);
                userJson.put("clienttime", clientTime);
                userJson.put("token", token);
                // Token and client time are encrypted together into p with a key string read from
                // config.
                requestBody.put("p", ParamEncryptor.encrypt(userJson.toString(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa)));
                String entityString = requestBody.toString();
                return new StringEntity(entityString);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUsermoduleUrlGetGiveEligibility;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }

    private static class HifiQueryHandler implements ResponseCallback {
        private String responseBody;

        @Override
        public void setContent(byte[] arg0) {
            // Only non-empty content is kept, and a decoding failure leaves responseBody as null.
            if (arg0 != null && arg0.length > 0) {
                try {
                    responseBody = new String(arg0, "UTF-8");
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onResponseHeaders(int arg0, String arg1, int arg2, Header[] arg3) {
        }

        @Override
        public void onResponseBody(int arg0, String arg1, int arg2, byte[] arg3) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        /**
         * No parsing happens in this callback. queryHifi calls parseResult itself after the
         * request returns.
         */
        @Override
        public void getResponseData(Object o) {

        }

        /**
         * Returns null for a null or empty body. Otherwise Gson maps the JSON fields by name onto
         * a fresh HifiQueryResult, and malformed JSON throws out to queryHifi's catch.
         */
        private HifiQueryResult parseResult() {
            if (TextUtils.isEmpty(responseBody))
                return null;
            else
                return new Gson().fromJson(responseBody, HifiQueryResult.class);
       }
    }

    public static HifiQueryResult queryHifi() {
        // This default survives only when the request or the parse throws. An empty body replaces
        // it with null, so callers must handle a null return as well as an empty result.
        HifiQueryResult eligibility = new HifiQueryResult();
        HifiQueryRequest request = new HifiQueryRequest();
        HifiQueryHandler handler = new HifiQueryHandler();
        try {
            RequestExecutor2.create().request(request, handler);
            eligibility = handler.parseResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eligibility;
    }
}
