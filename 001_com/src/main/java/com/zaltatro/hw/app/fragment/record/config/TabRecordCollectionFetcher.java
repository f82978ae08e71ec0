/*
 * Fetches the record collection config with one signed GET request and parses the reply into a
 * TabRecordCollectionEntity. fetch builds the parameters, runs the request through a callback,
 * then asks that same callback to parse the response it holds into a result object. A failed
 * request, an unsuccessful status or bad JSON all end as a null return.
 */
package com.zaltatro.hw.app.fragment.record.config;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.hw.app.fragment.record.dao.TabRecordCollectionEntity;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class TabRecordCollectionFetcher {
    private static String keyword = "";

    public TabRecordCollectionEntity fetch() {
        TabRecordCollectionResult result = new TabRecordCollectionResult();
        TabRecordCollectionRequest protocol = new TabRecordCollectionRequest();
        TabRecordCollectionCallback callback = new TabRecordCollectionCallback();
        Hashtable<String, Object> params = new Hashtable<>(8);
        int appid = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        String clienttime = "" + System.currentTimeMillis();
        int clientver = CodeUtils.getVersionCode(KGApplication.getContext());
        // The signature is the MD5 of appid, app key, client version and client time joined as
        // strings in that order, e.g. appid 12 and version 34 give "12" + key + "34" + clienttime;
        // clienttime is the same string sent as a parameter.
        String signatureString = appid + ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey)
                + clientver + clienttime;
        String signature = Md5Helper.encode(signatureString);
        params.put("appid", appid);
        params.put("clientver", clientver);
        params.put("clienttime", clienttime);
        params.put("keyword", keyword);
        params.put("key", signature);
        protocol.setParams(params);

        // Request errors are only logged; parsing below still runs on whatever the callback holds.
        try {
            RequestExecutor2.create().request(protocol, (ResponseCallback) callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.getResponseData(result);
        return result.entity != null ? result.entity : null;
    }

    /**
     * Takes its URL from the tabRecordCollectionUrl config key and sends a GET with no body.
     */
    private class TabRecordCollectionRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.tabRecordCollectionUrl;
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
            return null;
        }
    }

    /**
     * entity stays null unless the reply has status 1 and its value parses.
     */
    public class TabRecordCollectionResult {
        public TabRecordCollectionEntity entity;
        private int status;
    }

    public class TabRecordCollectionCallback extends AbsResponseCallback<TabRecordCollectionResult> {
        @Override
        public void getResponseData(TabRecordCollectionResult response) {
            // A null body leaves the result untouched, so fetch returns null.
            String body = getResponseString();
            if (body != null) {
                if (DebugLog.enabled) {
                    DebugLog.log("TabRecordCollectionProtocol", "result:" + body);
                }
                try {
                    JSONObject obj = new JSONObject(body);
                    response.status = obj.optInt("status", 0);
                    // Only status 1 counts as success; e.g. {"status":0} sets no entity and logs
                    // an error when logging is on.
                    if (response.status == 1) {
                        JSONObject data = obj.optJSONObject("data");
                        // data.value holds the entity as a JSON string, so it is parsed a second
                        // time with Gson; a reply without data makes data null, and the exception
                        // that follows is caught below, leaving entity null.
                        String json = data.optString("value");
                        Gson gson = new Gson();
                        response.entity = gson.fromJson(json, TabRecordCollectionEntity.class);
                    } else if (DebugLog.enabled) {
                        DebugLog.logError("TabRecordCollectionProtocol", "request error ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.enabled) {
                        DebugLog.logError("TabRecordCollectionProtocol", "json error ");
                    }
                }
            }
        }
    }
}
