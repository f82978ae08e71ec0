/*
 * Asks the server whether the logged-in user has a mobile number bound and returns the answer as a
 * BindMobileResult. requestBindInfo hands a BindMobileRequest and a BindMobileResponse to
 * RequestExecutor2. The request sends a POST body with app credentials, a hashed key, device id,
 * user id and token. The response only stores the raw reply bytes; getResponseData later parses
 * them through parseBindInfo. A missing, zero-status, data-less or malformed reply ends as
 * needBind true rather than a bind state.
 */
package com.zaltatro.common.useraccount.login;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户绑定手机的状态
 */

public class BindMobileProtocol {

    /**
     * needBind is false only when a reply was parsed, and bindMobile is set only in that case, so
     * read bindMobile only when needBind is false.
     */
    public class BindMobileResult {
        public boolean needBind;
        public boolean bindMobile;
    }

    /**
     * getResponseData runs right after request returns, so the result is built from whatever bytes
     * the callback holds by then. If request throws, the exception is printed and the result is
     * still filled, which gives needBind true when no bytes arrived.
     */
    public BindMobileResult requestBindInfo(Context context) {
        BindMobileResult result = new BindMobileResult();
        BindMobileRequest request = new BindMobileRequest(context);
        BindMobileResponse response = new BindMobileResponse();
        try {
            RequestExecutor2 requestSender2 = RequestExecutor2.create();
            requestSender2.request(request, (ResponseCallback) response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        response.getResponseData(result);
        return result;
    }

    /**
     * Returns null for any reply that carries no usable bind state. Example:
     * {"status":1,"data":{"bindmobile":1}} gives bindMobile true, {"status":1,"data":{}} gives
     * false, and {"status":0} or a missing status gives null.
     */
    private BindMobileResult parseBindInfo(byte[] bytes) {
        BindMobileResult result = new BindMobileResult();
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        String str = null;
        try {
            str = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject json = null;
        try {
            json = new JSONObject(str);
            int status = json.optInt("status");
            if (status == 0) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return null;
            } else {
                // Only the number 1 counts as bound; a missing key makes optInt return 0, which
                // reads as not bound.
                int bindMobile = data.optInt("bindmobile");
                result.bindMobile = bindMobile == 1;
            }

        } catch (JSONException e) {
            // On malformed JSON null is returned, so the caller sees needBind true.
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Holds the Context only so getPostRequestEntity can read the app version code and device id;
     * there is no query string and the URL comes from the config key.
     */
    private class BindMobileRequest extends ProtocolRequest {

        private Context context;

        public BindMobileRequest(Context context) {
            this.context = context;
        }

        @Override
        public String getGetRequestParams() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "CoolGroupMainFragment";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_USERMODULE_URL_GET_BIND;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject object = new JSONObject();
            // Long.valueOf throws NumberFormatException if the configured appid is absent or not
            // numeric, and nothing in this method catches it.
            long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
            String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
            int verCode = DisplayUtils.getVersionCode(context);

            // Client time in whole seconds. The same string is sent as clienttime and passed to
            // CodeUtils.buildHash, so the two fields always agree.
            String md5Ver = String.valueOf(System.currentTimeMillis() / 1000);

            // Needs a logged-in user, because loginInfo is dereferenced below without a null
            // check.
            UserInfo loginInfo = UserVipHelper.getLoginInfo();

            try {
                object.put("appid", appid);
                object.put("clientver", verCode);
                object.put("mid", StringUtils.toMid(DisplayUtils.getDeviceId(context)));
                object.put("clienttime", md5Ver);
                object.put("key", (CodeUtils.buildHash(appid, appkey, verCode, md5Ver + "")));
                object.put("userid", loginInfo.userId);
                object.put("token", loginInfo.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String pJsonMap = object.toString();
            StringEntity entity = null;
            try {
                entity = new StringEntity(pJsonMap, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return entity;
        }
    }

    /**
     * Parsing is deferred from setContent to getResponseData, so getResponseData must be called
     * after the request has delivered its content.
     */
    private class BindMobileResponse extends AbsResponseCallback<BindMobileResult> {
        private byte[] responseBytes;

        @Override
        public void setContent(byte[] bytes) {
            // Null or empty content keeps any earlier bytes; on a fresh callback responseBytes
            // stays null and the result becomes needBind true.
            if (bytes == null || bytes.length == 0)
                return;
            responseBytes = bytes;
        }

        @Override
        public void getResponseData(BindMobileResult result) {

            BindMobileResult bindResults = parseBindInfo(responseBytes);
            if (bindResults != null) {
                result.needBind = false;
                result.bindMobile = bindResults.bindMobile;
            } else {
                result.needBind = true;
            }
        }
    }
}
