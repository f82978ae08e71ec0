package com.zaltatro.common.msgcenter.api;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.entity.PushMsgEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's push settings of message tags to the message server
 * ("listen.mcenter.url.setting"): {"uid":..,"settings":[{"tag":..,"status":..}]}, signed as
 * ReadStatusProtocol signs its body. Runs synchronously.
 */
public class MsgSettingProtocol {

    /**
     * Returns null for an empty list or when no user is logged in; otherwise the server's answer,
     * with status 1 on success.
     */
    public static SettingResult syncSettings(List<PushMsgEntity> settings) {
        long uid = UserVipHelper.getUserId();
        if (settings == null || settings.isEmpty() || uid <= 0) {
            return null;
        }
        SettingRequest request = new SettingRequest(uid, settings);
        String body = null;
        HttpEntity entity = request.getPostRequestEntity();
        if (entity != null) {
            try {
                body = EntityUtils.toString(entity);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
        String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        request.setSignedParams(com.zaltatro.common.msgcenter.util.SignUtil.sign(params, appId, appKey,
                System.currentTimeMillis() / 1000, body, true));

        SettingResponseHandler handler = new SettingResponseHandler();
        SettingResult result = new SettingResult();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) handler);
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the message server ("listen.mcenter.url.setting_qryall") for the logged-in user's
     * current setting, signed as syncSettings signs. The reply is {"status":1,"data":{"tag":..,
     * "status":..}}. Returns null without a user, or when the request fails or the reply has no
     * data. Runs synchronously.
     */
    public static Setting getCurrentSetting() {
        long uid = UserVipHelper.getUserId();
        if (uid <= 0) {
            return null;
        }
        SettingQueryRequest request = new SettingQueryRequest();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.putAll(com.zaltatro.common.msgcenter.util.param.CommonParamsProvider.getCommonParams());
        params.put("uid", uid);
        String appId = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        request.setSignedParams(com.zaltatro.common.msgcenter.util.SignUtil.sign(params, appId, appKey,
                System.currentTimeMillis() / 1000, null, true));

        SettingQueryHandler handler = new SettingQueryHandler();
        Setting setting = new Setting();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) handler);
            return handler.parse(setting) ? setting : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A message tag and its push status (1 on) as the server holds them. */
    public static class Setting {
        public String tag;
        public int status;
    }

    private static class SettingQueryRequest extends ProtocolRequest {
        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenMcenterUrlSettingQryall;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "MsgSettingQuery";
        }
    }

    private static class SettingQueryHandler extends AbsResponseCallback<Setting> {
        @Override
        public void getResponseData(Setting entity) {
            parse(entity);
        }

        boolean parse(Setting entity) {
            if (responseString == null) {
                return false;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                JSONObject data = json.optJSONObject("data");
                if (json.optInt("status") != 1 || data == null) {
                    return false;
                }
                entity.tag = data.optString("tag");
                entity.status = data.optInt("status");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static class SettingResult {
        public int status;
        public int errcode;
        public String error;
    }

    private static class SettingRequest extends ProtocolRequest {
        private String body;

        SettingRequest(long uid, List<PushMsgEntity> settings) {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                JSONArray array = new JSONArray();
                for (PushMsgEntity setting : settings) {
                    JSONObject item = new JSONObject();
                    item.put("tag", setting.tag);
                    item.put("status", setting.status);
                    array.put(item);
                }
                json.put("settings", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body = json.toString();
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenMcenterUrlSetting;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                return new StringEntity(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "MsgSetting";
        }
    }

    private static class SettingResponseHandler extends AbsResponseCallback<SettingResult> {
        @Override
        public void getResponseData(SettingResult entity) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                entity.status = json.optInt("status");
                entity.errcode = json.optInt("errcode");
                entity.error = json.optString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
