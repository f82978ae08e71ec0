/*
 * Queries the endpoint under listenHifiListenCard for the logged-in user's listen-card status and
 * returns it as a ViperListenCardRequestResult. The request package signs a GET with a key built
 * from appid, appkey, client version and client time, and it also sends mid, user id and token.
 * The protocol object owns one result instance, made in its constructor. Each fetch fills that
 * same instance and returns it; fields are overwritten only when parse yields an object, so values
 * from an earlier call on the same protocol object can remain. parse first tries Gson on the whole
 * body and falls back to org.json for status and error_code only.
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
import com.zaltatro.hw.app.ui.model.ListenStatus;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ViperListenCardProtocol {
    /**
     * One instance shared by all fetch calls on this object and returned by each of them.
     */
    private ViperListenCardRequestResult result;

    public ViperListenCardProtocol() {
        this.result = new ViperListenCardRequestResult();
    }

    class ViperListenCardResponseHandler implements ResponseCallback<ViperListenCardRequestResult> {
        private String body;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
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
        public void getResponseData(ViperListenCardRequestResult result) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("ViperListenCardProtocol", "ViperListenCardResponsePackage respStr:" + this.body);
            }
            // parse returns null when both Gson and the org.json fallback fail, and then the
            // result is left untouched.
            ViperListenCardRequestResult entity = ViperListenCardProtocol.this.parse(this.body);
            if (entity != null) {
                // Fields are copied into the caller's instance rather than replacing it, so the
                // reference returned by fetch stays the same.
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

    static class ListenCardRequestPackage extends ProtocolRequest {
        private ListenCardRequestPackage() {
            try {
                // If appid is not a valid integer, the catch at the end skips everything below,
                // and this constructor never assigns params.
                int appid = Integer.parseInt(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
                String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
                String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
                // Login info is dereferenced right away, and only NumberFormatException is caught,
                // so other exceptions raised while building leave the constructor; fetch builds
                // the package before its try block, so they leave fetch too.
                UserInfo mUserInfo = UserVipHelper.getLoginInfo();
                long userId = mUserInfo.userId;
                String token = mUserInfo.token;
                int clientver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
                // Time in whole seconds as a string, for example 1234567890123 ms becomes
                // "1234567890".
                String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
                this.params = new Hashtable();
                this.params.put("appid", appid);
                this.params.put("mid", mid);
                this.params.put("clientver", clientver);
                this.params.put("clienttime", clienttime);
                this.params.put("userid", userId);
                this.params.put("token", token);
                // The hash uses the same clienttime string that is sent, so the key and the
                // clienttime param stay consistent.
                this.params.put("key", CodeUtils.buildHash(appid, appkey, clientver, clienttime));
                // The logged copy leaves out the user's token
                Hashtable logParams = new Hashtable(this.params);
                logParams.remove("token");
                // The params are encoded on every call, but they are only logged when DEBUG is on.
                String jsonString = RequestBodyEncoder.encode(logParams);
                if (DebugLog.DEBUG) {
                    DebugLog.log("ViperListenCardProtocol", "ViperListenCardRequestPackage:" + jsonString);
                }
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenHifiListenCard;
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
            return "ViperListenCard";
        }
    }

    /**
     * Non-static inner class; status and error_code default to 0 until a parse fills them.
     */
    public class ViperListenCardRequestResult implements PtcBaseEntity {
        public ListenStatus data;
        public int error_code;
        public int status;
    }

    public ViperListenCardRequestResult fetch() {
        ListenCardRequestPackage requestPackage = new ListenCardRequestPackage();
        ViperListenCardResponseHandler responseHandler = new ViperListenCardResponseHandler();
        try {
            RequestExecutor2.create().request(requestPackage, responseHandler);
            // Parses into the shared result only after the request has stored the body; a request
            // exception is logged and the result is returned as it stands.
            responseHandler.getResponseData(this.result);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return this.result;
    }

    /**
     * Tries Gson on the full body first; on any exception it falls back to reading just the two
     * integer fields.
     */
    private ViperListenCardRequestResult parse(String json) {
        try {
            return new Gson().fromJson(json, ViperListenCardRequestResult.class);
        } catch (Exception e) {
            // Gson could not map the body; read only status and error_code
            int status = 0;
            int error_code = 0;
            ViperListenCardRequestResult result = null;
            try {
                JSONObject obj = new JSONObject(json);
                // getInt throws if either key is missing or not numeric, so the fallback gives
                // null unless both are present; if Gson rejects a body that has status 0 and
                // error_code 5, the result has those two values and null data.
                status = obj.getInt("status");
                error_code = obj.getInt("error_code");
                result = new ViperListenCardRequestResult();
                result.error_code = error_code;
                result.status = status;
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            return result;
        }
    }
}
