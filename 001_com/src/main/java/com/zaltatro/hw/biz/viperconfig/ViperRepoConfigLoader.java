/*
 * Fetches the viper repo configuration in one blocking pass and returns a ViperRepoConfigEntity,
 * or null when anything fails. fetchConfig signs the query parameters and passes
 * ViperRepoConfigRequest and ViperRepoConfigProtocol to RequestExecutor2. It then has the protocol
 * fill a ViperRepoConfigResult from the captured response and returns that result's entity. The
 * protocol requires status 1 and parses the JSON string found in data.value with Gson.
 */
package com.zaltatro.hw.biz.viperconfig;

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
import com.zaltatro.hw.biz.repo.entity.config.ViperRepoConfigEntity;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ViperRepoConfigLoader {

    private static String keyword = "b585f72f-c70d-11ea-a40f-4cd98f3d00ed";

    /**
     * 获取 viper repo 配置信息
     */
    public ViperRepoConfigEntity fetchConfig() {

        ViperRepoConfigResult result = new ViperRepoConfigResult();

        ViperRepoConfigRequest request = new ViperRepoConfigRequest();
        ViperRepoConfigProtocol protocol = new ViperRepoConfigProtocol();

        Hashtable<String, Object> params = new Hashtable<String, Object>(8);
        int appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        String clientTime = System.currentTimeMillis() + "";
        int clientVer = CodeUtils.getVersionCode(KGApplication.getContext());
        // The signature hashes appId, app key, version code and client time joined as one string,
        // e.g. 12, "k", 300 and "456" become "12k300456"; a new clienttime gives a new key.
        String key = Md5Helper.md5(appId + ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey) + clientVer + clientTime);
        params.put("appid", appId);
        params.put("clientver", clientVer);
        params.put("clienttime", clientTime);
        params.put("keyword", keyword);
        params.put("key", key);
        request.setParams(params);

        try {
            // Failures are printed only; control still reaches the parse step, which leaves the
            // entity null when nothing usable was received.
            RequestExecutor2.create().execute(request, (ResponseCallback) protocol);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the response captured while execute ran, so it assumes execute has finished the
        // exchange by the time it returns.
        protocol.getResponseData(result);

        return result.entity != null ? result.entity : null;
    }

    public class ViperRepoConfigResult {
        private int status;
        public ViperRepoConfigEntity entity;
    }

    public class ViperRepoConfigProtocol extends AbsResponseCallback<ViperRepoConfigResult> {

        @Override
        public void getResponseData(ViperRepoConfigResult result) {
            String responseString = getResponseString();

            if (responseString != null) {
                if (DebugLog.enabled) {
                    DebugLog.log("ViperRepoConfigProtocol", "result:" + responseString);
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status = jsonObject.optInt("status", 0);
                    result.status = status;
                    if (status == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // data.value is JSON text, so it is parsed a second time into
                        // ViperRepoConfigEntity.
                        String value = data.optString("value");
                        Gson gson = new Gson();
                        result.entity = gson.fromJson(value, ViperRepoConfigEntity.class);
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.warn("ViperRepoConfigProtocol", "request error ");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (DebugLog.enabled) {
                        DebugLog.warn("ViperRepoConfigProtocol", "json error ");
                    }
                }
            }
        }
    }

    /**
     * Identifies the endpoint only through the store-general config key and returns null for the
     * request type, URL and post body.
     */
    private class ViperRepoConfigRequest extends ProtocolRequest {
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
