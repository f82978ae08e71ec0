/*
 * Posts one signed form that publishes content of a given type for a show and returns the server's
 * verdict in a TaskResult<String>. publishComment gathers the common parameters and the
 * call-specific ones in a Hashtable, signs them, and encodes them as a UTF-8 form. It hands that
 * form to RequestExecutor2 inside a PublishRequest, which carries the endpoint config key and the
 * POST method. A PublishResponseCallback then reads the reply that execute stored and writes
 * status, errcode and error into the result, so it may only run after execute returns.
 */
package com.zaltatro.android.concerts.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.TaskResult;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConcertPublishProtocol {
    public TaskResult<String> publishComment(long userId, // 用户id
                                          int itemId, // 演出id
                                          String content, // 内容
                                          int tType, // 类型
                                          String token) { // token
        // Start time for the debug cost log, which is written only on the success path because the
        // catch returns before it.
        long start = System.currentTimeMillis();
        if (DebugLog.isDebug)
            DebugLog.log("concertDev", "PerformUpdateNeedStatusProtocal");
        TaskResult<String> result = new TaskResult<String>();
        try {
            Hashtable<String, Object> table = new Hashtable<String, Object>();
            // The common parameters go in first, so the call's own keys put below overwrite any
            // common key with the same name.
            table.putAll(KuqunUtils.buildParams(true, true, false, false, false));
            table.put("user_id", userId);
            table.put("item_id", itemId);
            // Hashtable throws NullPointerException on a null value, so null content or a null
            // token ends in the catch with status 0.
            table.put("content", content);
            table.put("type", tType);
            table.put("_t", System.currentTimeMillis());
            table.put("appid", ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            table.put("token", token);
            // Signing comes after every other field is in place and the sign is put last, so it
            // covers each sent parameter except itself.
            table.put("sign", SecureSignShareUtils.signCombined("SIGN_KEY_PLACEHOLDER", table, null, null));
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Each value is sent as its String.valueOf form; for example, tType 2 becomes "2".
            // Hashtable gives the fields no fixed order.
            Iterator<Entry<String, Object>> i = table.entrySet().iterator();
            while (i.hasNext()) {
                Entry<String, Object> e = i.next();
                nvps.add(new BasicNameValuePair(e.getKey(), String.valueOf(e
                        .getValue())));
            }
            UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(nvps,
                    "UTF-8");
            PublishRequest pubRequest = new PublishRequest(uefEntity);
            ResponseCallback callback = new PublishResponseCallback();
            RequestExecutor2.create().execute(pubRequest, callback);
            // Parsing must follow execute, which fills responseString.
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors in building, sending or parsing all come back as status 0 carrying the
            // exception message, instead of being thrown to the caller.
            result.setStatus(0);
            result.setErrorMessage(e.getMessage());
            if (DebugLog.isDebug)
                DebugLog.log("concertDev", "protocol fail");
            return result;
        }
        long end = System.currentTimeMillis();
        long cost = end - start;
        if (DebugLog.isDebug)
            DebugLog.log("concertDev", "cost time once =" + cost);
        return result;
    }

    private static class PublishRequest extends ProtocolRequest {

        private HttpEntity entity;

        public PublishRequest(HttpEntity entity) {
            this.entity = entity;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_PERFORM_URL_PUBLISH_NEED;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return entity;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "PerformPublishProtocal";
        }

    }

    private static class PublishResponseCallback extends
            AbsResponseCallback<TaskResult<String>> {
        @Override
        public void getResponseData(TaskResult<String> result) {
            // With no reply text or no result object there is nothing to fill, so the result keeps
            // the values it was created with.
            if (TextUtils.isEmpty(responseString))
                return;
            if (result == null)
                return;
            try {
                JSONObject json = new JSONObject(responseString);
                // Missing numeric fields read as 0 and a missing error reads as an empty string;
                // text that is not JSON is printed and leaves the result unchanged.
                result.setStatus(json.optInt("status"));
                result.setErrorCode(json.optInt("errcode"));
                result.setErrorMessage(json.optString("error", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
