/*
 * Fetches the record-tab config from a remote general-config endpoint. fetchConfig builds signed
 * GET parameters, runs the request with the parser as the response callback, then asks the parser
 * to fill a result holder. The parser accepts only status 1 and parses the JSON string found in
 * data.value into the entity. Any failure along the way yields null.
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
import com.zaltatro.hw.app.fragment.record.dao.ViperRecordTabConfigEntity;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ViperRecordTabProtocol {

    /**
     * Sent unchanged as the "keyword" request parameter.
     */
    private static String keyword = "90493d88-2a29-4ab9-b49d-7a96877244ce";

    public ViperRecordTabConfigEntity fetchConfig() {
        ViperRecordTabResult result = new ViperRecordTabResult();
        ViperRecordTabRequest request = new ViperRecordTabRequest();
        ViperRecordTabParser parser = new ViperRecordTabParser();

        // Hashtable rejects null values, so each value put below must be non-null.
        Hashtable<String, Object> map = new Hashtable<String, Object>(8);
        int appid = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        String clienttime = System.currentTimeMillis() + "";
        int clientver = CodeUtils.getVersionCode(KGApplication.getContext());
        // The key is the MD5 of appid, appkey, clientver and clienttime concatenated in that
        // order. For example appid 1000, appkey "k", clientver 9 and clienttime "1700" hash the
        // text "1000k91700", so changing the order changes the key.
        String key = Md5Helper.md5(appid + ConfigManager2.getInstance().getString(ListenConfigKeys
                .listenUsersdkparamAppkey) + clientver + clienttime);
        map.put("appid", appid);
        map.put("clientver", clientver);
        map.put("clienttime", clienttime);
        map.put("keyword", keyword);
        map.put("key", key);
        request.setParams(map);

        // Errors from execute are only printed, and the parser is read right after anyway; the
        // code relies on execute having delivered any response by the time it returns.
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) parser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // config stays null unless the parser saw status 1 and both parses succeeded.
        parser.getResponseData(result);
        if (result.config != null) {
            return result.config;
        }

        return null;
    }

    /**
     * Holder the parser fills; a new one is created for each fetchConfig call.
     */
    public class ViperRecordTabResult {
        public ViperRecordTabConfigEntity config;
        private int status;

    }

    public class ViperRecordTabParser extends AbsResponseCallback<ViperRecordTabResult> {
        @Override
        public void getResponseData(ViperRecordTabResult result) {
            // With no response string the result is left untouched.
            String responeString = getResponseString();
            if (responeString != null) {
                if (DebugLog.DEBUG) DebugLog.log("ViperRecordTabProtocol", "result:" + responeString);
                try {
                    JSONObject jo = new JSONObject(responeString);
                    // A missing status reads as 0 and is handled like an error status.
                    int status = jo.optInt("status", 0);
                    result.status = status;
                    if (status == 1) {
                        // When "data" is absent, optJSONObject returns null and the next call
                        // throws a NullPointerException, which the catch below logs as a JSON
                        // error.
                        JSONObject joData = jo.optJSONObject("data");
                        String jsonString = joData.optString("value");
                        // data.value holds JSON encoded as a string, so it goes through a second
                        // parse, this time with Gson.
                        ViperRecordTabConfigEntity entity = new Gson().fromJson(jsonString, ViperRecordTabConfigEntity.class);
                        result.config = entity;
                    } else {
                        if (DebugLog.DEBUG)
                            DebugLog.warn("ViperRecordTabProtocol", "request error ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.DEBUG) DebugLog.warn("ViperRecordTabProtocol", "json error ");
                }

            }
        }
    }

    /**
     * Names the endpoint only by config key, returns no explicit URL and no POST body, and asks
     * for GET.
     */
    private class ViperRecordTabRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenHifiUrlGetGeneralConfig;
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

}
