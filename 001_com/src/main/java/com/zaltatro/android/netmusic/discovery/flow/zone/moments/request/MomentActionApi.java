/*
 * Posts one action on a moment for the logged-in user and reports only the server's status and
 * error code. Both fetchAction overloads end in the four-argument form. That form builds a
 * MomentActionRequest and hands it, with a MomentActionCallback, to RequestExecutor2 before
 * parsing the captured body into an ActionResult. The request signs app fields as the other moment
 * requests do. Its encrypted p, however, carries the login token plus an MD5 of the target key
 * rather than a timestamp. The optional dynamicId and atKey add fields only when they are
 * non-empty.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.ActionResult;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentActionApi {

    /**
     * Shorthand with empty dynamicId and atKey, so neither fdid nor uniqkey is sent and the hashed
     * key is uniqueKey:type.
     */
    public ActionResult fetchAction(String uniqueKey, String type) {
        return fetchAction(uniqueKey, type, "", "");
    }

    /**
     * Blocking. If execute throws, parsing is skipped and the returned result keeps its default
     * status and errorCode.
     */
    public ActionResult fetchAction(String uniqueKey, String type, String dynamicId, String atKey) {
        ActionResult result = new ActionResult();
        MomentActionRequest request = new MomentActionRequest(uniqueKey, type, dynamicId, atKey);
        ResponseCallback callback = new MomentActionCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public class MomentActionCallback extends ApmListener<ActionResult> {

        /**
         * Raw response text stored by setContent; null until a non-empty byte array arrives.
         */
        private String body;

        @Override
        public void setContent(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                body = new String(bytes);
            }
        }

        /**
         * Reads only status and error_code. status is set first, so a missing error_code leaves
         * status filled and errorCode at its default.
         */
        @Override
        public void getResponseData(ActionResult response) {
            try {
                JSONObject objectResponse = new JSONObject(body);
                response.status = objectResponse.getInt("status");
                response.errorCode = objectResponse.getInt("error_code");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setNetTaskInfo(NetTaskInfo taskInfo) {

        }

        @Override
        public void onResponseHeaders(int i, String responseContent, int responseCode, org.apache.http.Header[] headers) {

        }

        @Override
        public void onResponseBody(int i, String responseContent, int responseCode, byte[] data) {

        }

    }

    class MomentActionRequest extends ProtocolRequest {
        private String uniqueKey = "";
        private String type = "";
        private String dynamicId = "";
        private String atKey = "";

        public MomentActionRequest(String uniqueKey, String type, String dynamicId, String atKey) {
            this.uniqueKey = uniqueKey;
            this.type = type;
            this.dynamicId = dynamicId;
            this.atKey = atKey;
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UCENTER_URL_DEL_DYNAMIC;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // Fallback app id, overwritten when the configured value parses as a long.
                long appId = 2590;
                try {
                    appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.e("AbsUserInfoRequestPackage", "get appid error");
                    }
                }
                String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);

                String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
                int clientVersion = CodeUtils.getVersionCode(KGCommonApplication.getContext());
                int clientTime = (int) (System.currentTimeMillis() / 1000);

                UserInfo loginUserInfo = UserVipHelper.getLoginInfo();

                JSONObject json = new JSONObject();
                json.put("appid", appId);
                json.put("clientver", clientVersion);
                json.put("mid", mid);
                json.put("clienttime", clientTime);
                json.put("key",
                        CodeUtils.buildHash(appId, appKey, clientVersion, clientTime + ""));
                json.put("userid", loginUserInfo.userId);

                // Builds the target key. uniqueKey abc with type 2 gives abc:2, and adding
                // dynamicId 9 gives abc:2:9. TextUtils.isEmpty treats null and empty the same.
                String key = uniqueKey + ":" + type;
                if (!TextUtils.isEmpty(dynamicId)) {
                    key = uniqueKey + ":" + type + ":" + dynamicId;
                }

                // Unlike the list and detail requests, p holds the token and the MD5 of the key,
                // with no clienttime. It is encrypted with the key text from config.
                JSONObject pObject = new JSONObject();
                pObject.put("token", loginUserInfo.token);
                pObject.put("key", Md5Helper.md5(key));


                String p = ParamEncryptor.encrypt(pObject.toString(), ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));

                json.put("p", p);
                // uniqueKey is sent as did here, not as uniqkey. uniqkey carries atKey instead,
                // and only when atKey is non-empty.
                json.put("did", uniqueKey);
                json.put("type", type);
                if (!TextUtils.isEmpty(dynamicId)) {
                    json.put("fdid", dynamicId);
                }
                if (!TextUtils.isEmpty(atKey)) {
                    json.put("uniqkey", atKey);
                }
                String params = json.toString();
                return new StringEntity(params);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
                // Any failure while building the body returns a null entity.
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "FlowMoment";
        }

    }
}
