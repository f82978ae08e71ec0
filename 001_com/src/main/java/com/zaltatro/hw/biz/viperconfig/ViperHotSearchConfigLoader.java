/*
 * Fetches the viper hot-search configuration in one blocking pass and returns a
 * ViperHotSearchConfigEntity, or null if the request, the status or the parsing fails. fetchConfig
 * signs the query parameters and runs ViperHotSearchRequest through RequestExecutor2 with
 * ViperHotSearchProtocol as the callback. It then has the protocol fill a
 * ViperHotSearchConfigResult from the captured response. The protocol accepts only status 1 and
 * parses the JSON string stored in data.value with Gson.
 */
package com.zaltatro.hw.biz.viperconfig;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.viperconfig.ViperHotSearchConfigEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ViperHotSearchConfigLoader {

    private static String keyword = "b49683df-53b3-11eb-a40f-4cd98f3d00ed";

    /**
     * 获取viper 搜索配置信息
     */
    public ViperHotSearchConfigEntity fetchConfig() {

        ViperHotSearchConfigResult result = new ViperHotSearchConfigResult();

        ViperHotSearchRequest request = new ViperHotSearchRequest();
        ViperHotSearchProtocol protocol = new ViperHotSearchProtocol();

        Hashtable<String, Object> params = new Hashtable<String, Object>(8);
        int appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        String clientTime = System.currentTimeMillis() + "";
        int clientVer = CodeUtils.getVersionCode(KGApplication.getContext());
        // MD5 of appId, app key, version code and client time joined as strings, for example 12,
        // "k", 300 and "456" give "12k300456"; it changes with every clienttime.
        String key = Md5Helper.md5(appId + ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey) + clientVer + clientTime);
        params.put("appid", appId);
        params.put("clientver", clientVer);
        params.put("clienttime", clientTime);
        params.put("keyword", keyword);
        params.put("key", key);
        request.setParams(params);

        try {
            // Any exception is only printed, and the code continues to the parse step, which then
            // finds no usable response and returns null.
            RequestExecutor2.create().execute(request, (ResponseCallback) protocol);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the response captured during execute, so it depends on execute having completed
        // before returning.
        protocol.getResponseData(result);

        return result.entity != null ? result.entity : null;
    }

    public class ViperHotSearchConfigResult {
        private int status;
        public ViperHotSearchConfigEntity entity;
    }

    public class ViperHotSearchProtocol extends AbsResponseCallback<ViperHotSearchConfigResult> {

        @Override
        public void getResponseData(ViperHotSearchConfigResult result) {
            String responseString = getResponseString();

            if (responseString != null) {
                if (DebugLog.enabled) {
                    DebugLog.log("ViperHotSearchProtocol", "result:" + responseString);
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status = jsonObject.optInt("status", 0);
                    result.status = status;
                    if (status == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // The value is itself JSON text, hence the second Gson parse into the
                        // entity class.
                        String value = data.optString("value");
                        Gson gson = new Gson();
                        result.entity = gson.fromJson(value, ViperHotSearchConfigEntity.class);
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.warn("ViperHotSearchProtocol", "request error ");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.enabled) {
                        DebugLog.warn("ViperHotSearchProtocol", "json error ");
                    }
                }
            }
        }
    }

    /**
     * Names its endpoint only through the store-general config key and returns null for the
     * request type, URL and post body.
     */
    private class ViperHotSearchRequest extends ProtocolRequest {
        @Override
        public String getRequestType() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenHifiStoreGetStoreGeneral;
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }
}
