/*
 * Shared request and parse flow for the identity-verification calls. A subclass names its endpoint
 * with getConfigKey, turns the reply text into a result in parseResponse, and may add a "data"
 * object through getExtraData. Its executeFor method calls execute, which builds a SignedRequest,
 * runs it on RequestExecutor2 with a ResultCallback, and passes the stored reply to parseResponse.
 */
package com.zaltatro.android.ugc.auth.protocol;

import android.text.format.Time;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAuthProtocol {

    public abstract Object parseResponse(String jsonStr);
    public abstract ConfigKey getConfigKey();

    /**
     * The default adds nothing, and returning null keeps the "data" key out of the body.
     */
    protected JSONObject getExtraData() {
        return null;
    }

    /**
     * Reads the parsed result straight after executor.execute returns, so it relies on the
     * callback already holding the reply. Any exception from sending or parsing yields null, which
     * the subclasses' executeFor casts pass on as null.
     */
    protected Object execute() {
        SignedRequest request = new SignedRequest();
        ResultCallback callback = new ResultCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, callback);
            return callback.getParsedResult();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    class SignedRequest extends ProtocolRequest {

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "UGCAuth";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            String appId = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid);
            String appKey = ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppkey);
            String clientVer = String.valueOf(DisplayUtils.getClientVersion(KGCommonApplication.getContext()));
            String mid = DisplayUtils.getMid(KGCommonApplication.getContext());

            Time t = new Time();
            t.setToNow();// 取得系统时间。
            // Time gives milliseconds and the body carries seconds, so 12,345,678 ms becomes
            // 12345. The same string goes into the signature, the clienttime field and the
            // encrypted map, so all three agree.
            long clientTime = t.toMillis(false) / 1000;
            String clientTimeStr = String.valueOf(clientTime);
            // The key is the MD5 of appId, appKey, clientVer and clientTimeStr joined in that
            // order with no separator. appKey is not put in the body, only into this hash.
            String keyStr = appId + appKey + clientVer + clientTimeStr;
            Md5Helper md5 = new Md5Helper();
            String key = md5.hash(keyStr);

            UserInfo userInfo = UserVipHelper.getLoginInfo();

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appid", appId);
                jsonObject.put("clientver", clientVer);
                jsonObject.put("mid", mid);
                jsonObject.put("clienttime", clientTimeStr);
                jsonObject.put("key", key);
                jsonObject.put("userid", userInfo.userId);

                // The token travels only inside p, next to the same clienttime. ParamEncryptor
                // encrypts it with the key read from listenUsersdkparamApprsa.
                HashMap<String, String> map = new HashMap<>();
                map.put("clienttime", clientTimeStr);
                map.put("token", userInfo.token);

                String pData = CodeUtils.toJson(map);
                String pDataRsa = ParamEncryptor.encrypt(pData, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));

                jsonObject.put("p", pDataRsa);

                JSONObject extraData = getExtraData();
                if (extraData != null) {
                    jsonObject.put("data", extraData);
                }

            } catch (JSONException e) {
                // A JSONException stops the filling at that step, and the fields put before it are
                // still sent.
                e.printStackTrace();
            }

            StringEntity entity = null;
            try {
                entity = new StringEntity(jsonObject.toString(), "UTF-8");
                return entity;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Reached only when UTF-8 is rejected, and the request then has no body.
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return BaseAuthProtocol.this.getConfigKey();
        }
    }

    class ResultCallback extends AbsResponseCallback<Object> {

        /**
         * responseString is inherited from AbsResponseCallback and holds the reply text once the
         * executor has run.
         */
        public Object getParsedResult() {
            return parseResponse(responseString);
        }

        /** Nothing to fill in: parseResponse builds the result, which execute reads through getParsedResult. */
        @Override
        public void getResponseData(Object result) {
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }
    }
}
