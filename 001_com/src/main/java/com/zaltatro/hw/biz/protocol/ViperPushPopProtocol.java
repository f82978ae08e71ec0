/*
 * Asks the endpoint under listenHifiPushPopup for a push popup to show and returns it as a
 * ViperPushPopRequestResult. The request package signs a GET with a key built from appid, appkey,
 * client version and client time. It also sends user id, token, channel and a new_install flag
 * taken from whether the popup dialog has already been recorded as shown. The protocol object owns
 * one result instance, made in its constructor. fetch fills that instance and returns it, and it
 * only overwrites fields when parse yields an object, so earlier values can remain. parse tries
 * Gson on the whole body first and falls back to org.json for status and error_code only.
 */
package com.zaltatro.hw.biz.protocol;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.hw.app.ui.model.ViperPushPopModel;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ViperPushPopProtocol {
    /**
     * One instance shared by all fetch calls on this object and returned by each of them.
     */
    private ViperPushPopRequestResult result;

    public ViperPushPopProtocol() {
        this.result = new ViperPushPopRequestResult();
    }

    class PushPopResponseHandler implements ResponseCallback<ViperPushPopRequestResult> {
        private String body;

        PushPopResponseHandler() {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // Uses the JSON checker, unlike the install, brand, model and song protocols, which
            // pass the empty checker or extend AbsResponseCallback.
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void setContent(byte[] body) {
            try {
                // Decodes as UTF-8; only the encoding exception is caught here.
                this.body = new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResponseData(ViperPushPopRequestResult result) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperPushPopProtocol", "ViperPushResponePackage respStr:" + this.body);
            }
            // A null from parse leaves the result unchanged, so its fields keep either their
            // defaults or the values from a previous fetch.
            ViperPushPopRequestResult entity = ViperPushPopProtocol.this.parse(this.body);
            if (entity != null) {
                // Fields are copied into the shared instance instead of replacing it, so callers
                // holding the returned reference see the update.
                result.data = entity.data;
                result.status = entity.status;
                result.error_code = entity.error_code;
            }
        }

        @Override
        public void onResponseBody(int statusCode, String statusMsg, int allReadSize, byte[] body) {
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusMsg, int allReadSize, Header[] headers) {
        }
    }

    class PushPopRequestPackage extends ProtocolRequest {
        private PushPopRequestPackage() {
            try {
                // A non-integer appid jumps to the catch below, skipping everything after it, so
                // this constructor never assigns params.
                int appid = Integer.parseInt(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
                String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
                // Login info is dereferenced at once, and only NumberFormatException is caught, so
                // other exceptions raised while building leave the constructor and, because fetch
                // builds the package before its try, leave fetch too.
                UserInfo mUserInfo = UserVipHelper.getLoginInfo();
                long userId = mUserInfo.userId;
                String token = mUserInfo.token;
                int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
                // Seconds since the epoch as a string, for example 1234567890123 ms becomes
                // "1234567890"; the same string feeds the hash below.
                String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
                String channel = DisplayUtils.getChannelId(KGCommonApplication.getContext());
                // 1 until the push-pop dialog is recorded as shown in settings, then 0 on every
                // later request.
                int new_install = SettingPreferences.getInstance().isViperPushPopDialogShowed() ? 0 : 1;
                this.params = new Hashtable();
                this.params.put("appid", appid);
                this.params.put("clientver", clientver);
                this.params.put("clienttime", clienttime);
                // The key is derived from the same appid, appkey, clientver and clienttime values
                // sent alongside it, so they must not be changed independently.
                this.params.put("key", CodeUtils.buildHash(appid, appkey, clientver, clienttime));
                this.params.put("userid", userId);
                this.params.put("token", token);
                this.params.put("channel", channel);
                this.params.put("new_install", new_install);
                // The logged copy leaves out the user's token
                Hashtable logParams = new Hashtable(this.params);
                logParams.remove("token");
                // The params are encoded on every call but only logged when DEBUG is on.
                String jsonString = RequestBodyEncoder.encode(logParams);
                if (DebugLog.DEBUG) {
                    DebugLog.log("ViperPushPopProtocol", "GetViperPushPopRequestPackage:" + jsonString);
                }
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenHifiPushPopup;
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
            return "ViperPushPop";
        }
    }

    /**
     * Non-static inner class; status and error_code stay 0 until a parse fills them.
     */
    public class ViperPushPopRequestResult implements PtcBaseEntity {
        public ViperPushPopModel data;
        public int error_code;
        public int status;
    }

    public ViperPushPopRequestResult fetch() {
        PushPopRequestPackage requestPackage = new PushPopRequestPackage();
        PushPopResponseHandler responseHandler = new PushPopResponseHandler();
        try {
            RequestExecutor2.create().request(requestPackage, responseHandler);
            // Parsing runs only after the request has stored the body; if the request throws, the
            // exception is logged and the shared result is returned unchanged.
            responseHandler.getResponseData(this.result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return this.result;
    }

    private ViperPushPopRequestResult parse(String json) {
        try {
            // Any Gson failure, not just a syntax error, falls through to the org.json fallback.
            return new Gson().fromJson(json, ViperPushPopRequestResult.class);
        } catch (Exception e) {
            // Gson could not map the body; read only status and error_code
            int status = 0;
            int error_code = 0;
            ViperPushPopRequestResult result = null;
            try {
                JSONObject obj = new JSONObject(json);
                // getInt throws when a key is missing or not numeric, so the fallback returns null
                // unless both status and error_code are present; a body with status 0 and
                // error_code 5 that Gson rejects yields those two values with null data.
                status = obj.getInt("status");
                error_code = obj.getInt("error_code");
                result = new ViperPushPopRequestResult();
                result.error_code = error_code;
                result.status = status;
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            return result;
        }
    }
}
