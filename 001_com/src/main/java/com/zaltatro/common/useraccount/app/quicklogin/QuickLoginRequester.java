/*
 * Exchanges a client-supplied JSON login blob for a third-party token using one POST request.
 * login parses the blob, and buildLoginEntity and buildRequestEntity turn its fields into a JSON
 * body. That body also carries the device mid and an encrypted block holding the app id and app
 * key read from config in the constructor. TokenTransformProtocol sends the body to the URL under
 * its config key, and QuickLoginResponseParser fills a QuickLoginResult. login returns that result
 * even when parsing or the request fails, so callers must check status rather than expect an
 * exception.
 */
package com.zaltatro.common.useraccount.app.quicklogin;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginRequester {

    /**
     * Read once from ConfigManager2 when the requester is built; appId and appKey go into the
     * encrypted third_content block of mode 1 requests.
     */
    protected String appId;
    protected String appKey;
    protected String encryptKey;

    /**
     * Fields keep their Java defaults (0 and null) unless the server reply sets them; userId and
     * thirdToken are filled only when status is 1.
     */
    public static class QuickLoginResult {
        public long userId ;
        public String thirdToken;

        public int status;
        public int errorCode;
    };

    public QuickLoginRequester(){
        ConfigManager2 configManager = ConfigManager2.getInstance();
        appId = configManager.getString(ListenConfigKeys.listenUsersdkparamAppid);
        appKey = configManager.getString(AppConfigKeys.listenUsersdkparamAppkey);
        encryptKey = configManager.getString(ListenConfigKeys.listenUsersdkparamApprsa);
    }


    /**
     * 快速登录接口
     */
    public QuickLoginResult login(long appId, String jsonString,String githubAppId) {
        QuickLoginResult result = new QuickLoginResult();
        try {
            // If any of the five fields is missing from the blob, or time is not a number,
            // JSONException skips the request entirely and the empty result is returned.
            JSONObject jsonObject = new JSONObject(jsonString);
            String key = jsonObject.getString("key");
            String signature = jsonObject.getString("");
            String publickKey = jsonObject.getString("publickey");
            long clientTime = jsonObject.getLong("time");
            String clientVer = jsonObject.getString("clientver");

            HttpEntity entity = buildLoginEntity(appId, key, signature, publickKey, clientVer, clientTime,githubAppId);
            TokenTransformProtocol protocol = new TokenTransformProtocol(entity);
            QuickLoginResponseParser parser = new QuickLoginResponseParser();
            try {
                // The parser reads only after execute returns normally; a failed request leaves
                // the result untouched and is only logged.
                RequestExecutor2.create().execute(protocol, parser);
                parser.getResponseData(result);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private HttpEntity buildLoginEntity(long appId, String key, String signature, String publicKey,String clientVer,
                                        long clientTime,String githubAppId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", appId);
        params.put("key", key);
        params.put("", signature);
        params.put("clienttime", clientTime);
        params.put("clientver",clientVer);
        params.put("appid",githubAppId);
        // Mode 1 adds the encrypted third_content block, and the key used for it is the publickey
        // taken from the login blob, not the configured encryptKey.
        HttpEntity entity = buildRequestEntity(1, params, publicKey);
        return entity;
    }

    protected HttpEntity buildRequestEntity(int requestMode, Map<String, Object> params, String key) {
        // A null map is treated as empty so that mid and the mode fields can still be added.
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        String isl = DisplayUtils.getMid(KGCommonApplication.getContext());

        // Copying into a new map keeps the mid and third_content additions out of the caller's
        // map.
        params = new HashMap<String, Object>(params);
        params.put("mid", isl);

        // Only mode 1 gets extra fields; any other mode sends just the given params plus mid.
        switch (requestMode) {
            case 1:
                Map<String, Object> third = new HashMap<String, Object>();
                third.put("third_appid", appId);
                third.put("third_appkey", appKey);

                params.put("third_content", encryptParams(third, key));
                break;
            default:
                // DO NOTHING
        }

        HttpEntity entity = null;
        // If UTF-8 is reported as unsupported, the exception is printed and null is returned, so
        // the request would carry no body.
        try {
            entity = new StringEntity(toJsonString(params), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return entity;
    }

    protected static String toJsonString(Map params) {
        // A null or empty map yields an empty string rather than any JSON text.
        if (params == null || params.size() == 0)
            return "";

        String jsonString = "";
        // Entries come out in the map's iteration order, each as a quoted key, a colon and the
        // value followed by a comma; the substring call then drops the final comma and appends the
        // closing brace.
        for (Object aset : params.entrySet()) {
            Map.Entry entry = (Map.Entry) aset;
            jsonString += "\"" + entry.getKey() + "\":";
            if (entry.getValue().getClass() == int.class || entry.getValue().getClass() == long.class)
                jsonString += entry.getValue() + ",";
            else
                jsonString += "\"" + entry.getValue() + "\",";

        }
        jsonString = jsonString.substring(0, jsonString.lastIndexOf(",")) + "}";

        if (DebugLog.isDebug())
            DebugLog.log("KugouQuickLogin request keys:" + params.keySet());

        return jsonString;
    }

    private String encryptParams(Map<String, Object> params, String key) {
        if (params == null || params.isEmpty())
            return "";

        // The map is serialized with org.json, which quotes and escapes values, and is then
        // encrypted with the given key; empty input skips encryption and yields an empty string.
        String jsonString = new JSONObject(params).toString();
        String encString = ParamEncryptor.encrypt(jsonString, key);
        return encString;
    }

    static class QuickLoginResponseParser extends AbsResponseCallback<QuickLoginResult> {

        @Override
        public void getResponseData(QuickLoginResult result) {
            // With no reply body or no result object nothing is parsed, and the result keeps its
            // defaults.
            if (TextUtils.isEmpty(responseString) || result == null)
                return;

            try {
                if (DebugLog.isDebug()) {
                    DebugLog.log("KugouQuickLogin", "getResponseData --- length:" + responseString.length());
                }
                JSONObject jsonObjectSrc = new JSONObject(responseString);

                // optInt gives 0 for a missing field, so a reply without status counts as
                // unsuccessful and its data block is ignored.
                result.status = jsonObjectSrc.optInt("status");
                result.errorCode = jsonObjectSrc.optInt("error_code");

                // Worked trace: {"status":1,"data":{"userid":42,"third_token":"t"}} sets status 1,
                // errorCode 0, userId 42 and thirdToken "t".
                if (result.status == 1) {
                    JSONObject data = jsonObjectSrc.optJSONObject("data");
                    if (data != null) {
                        long userId = data.optLong("userid");
                        String thirdToken = data.optString("third_token");
                        result.userId = userId;
                        result.thirdToken = thirdToken;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Wraps the body built by login unchanged; the executor takes the URL from the config key and
     * sends a POST.
     */
    static class TokenTransformProtocol extends ProtocolRequest {
        private HttpEntity entity;

        public TokenTransformProtocol(HttpEntity entity) {
            this.entity = entity;
        }
        @Override
        public HttpEntity getPostRequestEntity() {
            return entity;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenUsermoduleTokenGetthirdtoken;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "KugouTokenTransformProtocol";
        }

    }

}
