/*
 * Fetches the viper general configuration in one blocking pass and returns it as a
 * ViperConfigEntity, or null on any failure. fetchConfig builds signed query parameters and hands
 * ViperConfigRequest and ViperConfigProtocol to RequestExecutor2. It then asks the protocol to
 * parse what it received into a ViperConfigResult and returns that result's entity. The protocol
 * unwraps a status/data envelope and runs Gson over the JSON string stored in data.value.
 */
package com.zaltatro.hw.biz.viperconfig;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.viperconfig.ViperConfigEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ViperConfigLoader {

    private static String keyword = "29578bb5-ec56-422d-912e-dd93338da8fa";

    /**
     * 获取viper 配置信息
     */
    public ViperConfigEntity fetchConfig() {

        ViperConfigResult result = new ViperConfigResult();

        ViperConfigRequest request = new ViperConfigRequest();
        ViperConfigProtocol protocol = new ViperConfigProtocol();

        Hashtable<String, Object> params = new Hashtable<String, Object>(8);
        int appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        String clientTime = System.currentTimeMillis() + "";
        int clientVer = CodeUtils.getVersionCode(KGApplication.getContext());
        // The signature is an MD5 over plain string concatenation: appId 12, app key "k", version
        // 300 and time "456" hash "12k300456". clienttime is also sent, so every call carries a
        // different key.
        String key = Md5Helper.md5(appId + ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey) + clientVer + clientTime);
        params.put("appid", appId);
        params.put("clientver", clientVer);
        params.put("clienttime", clientTime);
        params.put("keyword", keyword);
        params.put("key", key);
        request.setParams(params);

        try {
            // Errors are only printed; the parse step below still runs and leaves the entity null
            // if nothing usable arrived.
            RequestExecutor2.create().execute(request, (ResponseCallback) protocol);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parses whatever the protocol captured inside execute, so this relies on execute having
        // finished the exchange before it returns.
        protocol.getResponseData(result);

        return result.entity != null ? result.entity : null;
    }

    public class ViperConfigResult {
        private int status;
        public ViperConfigEntity entity;
    }

    public class ViperConfigProtocol extends AbsResponseCallback<ViperConfigResult> {

        @Override
        public void getResponseData(ViperConfigResult result) {
            String responseString = getResponseString();

            if (responseString != null) {
                if (DebugLog.enabled) {
                    DebugLog.log("ViperConfigProtocol", "result:" + responseString);
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status = jsonObject.optInt("status", 0);
                    result.status = status;
                    if (status == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // data.value carries the configuration as a JSON string, so Gson parses it
                        // a second time into the entity.
                        String value = data.optString("value");
                        Gson gson = new Gson();
                        result.entity = gson.fromJson(value, ViperConfigEntity.class);
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.warn("ViperConfigProtocol", "request error ");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.enabled) {
                        DebugLog.warn("ViperConfigProtocol", "json error ");
                    }
                }
            }
        }
    }

    /**
     * Describes a GET whose endpoint comes only from the config key; it supplies no explicit URL
     * and no body.
     */
    private class ViperConfigRequest extends ProtocolRequest {
        @Override
        public String getRequestType() {
            return "GET";
        }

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
    }
}
