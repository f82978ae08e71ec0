/*
 * Fetches the viper new-year configuration in one blocking pass and returns a
 * ViperNewYearConfigEntity, or null on failure. fetchConfig signs the query parameters and runs
 * ViperNewYearConfigRequest through RequestExecutor2 with ViperNewYearConfigProtocol as the
 * callback. It then has the protocol parse the captured response into a ViperNewYearConfigResult.
 * The protocol unwraps a status/data envelope and parses the JSON string in data.value with Gson.
 */
package com.zaltatro.hw.biz.viperconfig;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.viperconfig.ViperNewYearConfigEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class ViperNewYearConfigLoader {

    private static String keyword = "5a218d32-5563-11eb-a40f-4cd98f3d00ed";

    /**
     * 获取viper 新年配置信息
     */
    public ViperNewYearConfigEntity fetchConfig() {

        ViperNewYearConfigResult result = new ViperNewYearConfigResult();

        ViperNewYearConfigRequest request = new ViperNewYearConfigRequest();
        ViperNewYearConfigProtocol protocol = new ViperNewYearConfigProtocol();

        Hashtable<String, Object> params = new Hashtable<String, Object>(8);
        int appId = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid);
        String clientTime = System.currentTimeMillis() + "";
        int clientVer = CodeUtils.getVersionCode(KGApplication.getContext());
        // The key is an MD5 over appId, app key, version code and client time concatenated as
        // text; with 12, "k", 300 and "456" the input is "12k300456".
        String key = Md5Helper.md5(appId + ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey) + clientVer + clientTime);
        params.put("appid", appId);
        params.put("clientver", clientVer);
        params.put("clienttime", clientTime);
        params.put("keyword", keyword);
        params.put("key", key);
        request.setParams(params);

        try {
            // An exception here is printed and swallowed; parsing still follows and returns null
            // when no response was captured.
            RequestExecutor2.create().execute(request, (ResponseCallback) protocol);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Relies on execute having stored the response in the protocol before returning, since
        // parsing reads it immediately.
        protocol.getResponseData(result);

        return result.entity != null ? result.entity : null;
    }

    public class ViperNewYearConfigResult {
        private int status;
        public ViperNewYearConfigEntity entity;
    }

    public class ViperNewYearConfigProtocol extends AbsResponseCallback<ViperNewYearConfigResult> {

        @Override
        public void getResponseData(ViperNewYearConfigResult result) {
            String responseString = getResponseString();

            if (responseString != null) {
                if (DebugLog.enabled) {
                    DebugLog.log("ViperNewYearConfigProtocol", "result:" + responseString);
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int status = jsonObject.optInt("status", 0);
                    result.status = status;
                    if (status == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // value is a JSON document held as a string, so Gson parses it separately
                        // into the entity.
                        String value = data.optString("value");
                        Gson gson = new Gson();
                        result.entity = gson.fromJson(value, ViperNewYearConfigEntity.class);
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.warn("ViperNewYearConfigProtocol", "request error ");

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The endpoint is chosen by the store-general config key alone; request type, URL and post
     * body are all null.
     */
    private class ViperNewYearConfigRequest extends ProtocolRequest {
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
