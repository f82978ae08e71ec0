/*
 * Binds a third-party account to the logged-in user. login copies its arguments into fields and
 * calls execute, which builds a LoginProtocol. That inner class reads the same fields when it is
 * constructed and again when its entity is built, so the fields must be set before execute runs,
 * and overlapping calls on one requester would mix their values. The body mixes plain fields with
 * two blocks encrypted under the apprsa config value, and LoginResponseParser fills a LoginResult
 * from the reply.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.LoginResult;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 绑定第三方登录
 */
public class LoginRequester {
    /**
     * 渠道ID
     */
    int partnerId;
    String openId;
    /**
     * Access token
     */
    String accessToken;
    String nickname;
    /**
     * Chooses between the bind and unbind URLs and decides whether nickname is sent; login sets it
     * to 1.
     */
    int loginMode;
    /** 区分第三方的登录来源 */
    private boolean isThirdParty;
    /**
     * Sent as force_bind 1 or 0 on every request.
     */
    private boolean forceBind;
    /**
     * copy_songlist is added only when this is true; otherwise the field is absent from the body.
     */
    private boolean copySonglist;

    public LoginRequester() {

    }

    public LoginResult login(int partnerId, String openId, String accessToken, String nickname, boolean forceBind, boolean copySonglist, boolean isThirdParty) {
        this.partnerId = partnerId;
        this.openId = openId;
        this.accessToken = accessToken;
        this.nickname = nickname;
        this.forceBind = forceBind;
        this.copySonglist = copySonglist;
        this.isThirdParty = isThirdParty;
        this.loginMode = 1;
        return execute();
    }

    private LoginResult execute() {
        try {
            LoginProtocol protocol = new LoginProtocol();
            ResponseCallback responseCallback = new LoginResponseParser();
            RequestExecutor2 executor = RequestExecutor2.create();
            // Any exception from the executor makes execute return null instead of a result, so
            // callers must check for null as well as for status.
            executor.execute(protocol, responseCallback);
            LoginResult result = new LoginResult();
            // The parser fills a fresh result; if no reply text arrived, it leaves the result at
            // its defaults.
            responseCallback.getResponseData(result);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    class LoginProtocol extends BaseUserRequest {

        private boolean useThirdAppId = false;

        public LoginProtocol() {
            super();
            // Evaluated once in the constructor, so it reflects the fields as login set them;
            // partner id 36 is the only value that turns it on.
            useThirdAppId = loginMode == 1 && isThirdParty && partnerId == 36;
        }

        @Override
        public HttpEntity getEntity() {
            HttpEntity httpEntity = null;
            try {
                // params and clientTime are inherited from BaseUserRequest; userid is sent in
                // plain text next to the encrypted blocks built below.
                params.put("userid", UserVipHelper.getLoginUserId());

                HashMap<String, Object> requestParams = new HashMap<String, Object>();
                // First encrypted block: the client time plus the current token, encrypted with
                // the apprsa config value.
                requestParams.put("clienttime", clientTime);
                requestParams.put("token", UserVipHelper.getTokenOrCloud());
                String jsonString = CodeUtils.mapToJsonLegacy(requestParams);
                String encodeString = ParamEncryptor.encrypt(jsonString, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
                params.put("", encodeString);

                // The same map is cleared and reused, so the second block holds only userid,
                // partnerid and openid.
                requestParams.clear();
                requestParams.put("userid", UserVipHelper.getLoginUserId());
                requestParams.put("partnerid", partnerId);
                // For third-party logins the plain openid is replaced by a dash, and the real
                // value is sent as third_code further down.
                requestParams.put("openid", (isThirdParty ? "-" : openId));
                params.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash());
                params.put("plat", 1);
                String mapString = CodeUtils.mapToJsonLegacy(requestParams);
                String encodeMapString = ParamEncryptor.encrypt(mapString,
                        ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
                params.put("p_openid", encodeMapString);
                params.put("access_token", accessToken);

                if (isThirdParty) {
                    params.put("third_appid", "");
                    params.put("third_code", openId);
                }

                if (loginMode == 1) {
                    params.put("nickname", nickname);
                }

                params.put("force_bind", forceBind ? 1 : 0);

                if (copySonglist) {
                    params.put("copy_songlist", 1);
                }

                String jsonStr = CodeUtils.mapToJsonLegacy(params);
                httpEntity = new StringEntity(jsonStr, "utf-8");
            } catch (Exception e) {
                // Any failure while building, including encryption, is logged and a null entity is
                // returned.
                DebugLog.logException(e);
            }
            return httpEntity;
        }

        @Override
        public String getUrl() {
            String url = ConfigManager2.getInstance().getString(getConfigKey());
            return url;
        }

        @Override
        public ConfigKey getConfigKey() {
            // Mode 1 posts to the bind URL; any other mode uses the unbind URL.
            if (loginMode == 1)
                return ListenConfigKeys.listenUsermoduleUrlBindOpenplatid;
            else
                return ListenConfigKeys.listenUsermoduleUrlUnbindOpenplatid;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getModuleName() {
            return "User";
        }

        @Override
        public String getUrlSuffix() {
            return "";
        }

    }

    class LoginResponseParser extends AbsResponseCallback<LoginResult> {
        @Override
        public void getResponseData(LoginResult result) {
            // 解析json
            String json = responseString;
            // A missing result object or an empty reply leaves the result untouched.
            if (null == result || TextUtils.isEmpty(json))
                return;

            try {
                JSONObject jsSrc = new JSONObject(json);
                // getInt throws if status is missing; the catch then leaves every later field
                // unset.
                int status = jsSrc.getInt("status");
                result.setStatus(status);

                // error_code is read, and required, only when status is not 1; a failure reply
                // without it stops parsing here.
                if (status != 1) {
                    result.setErrorCode(jsSrc.getInt("error_code"));
                }

                // 解析data下对应的内容
                String data = jsSrc.optString("data");
                // The raw data text is kept even if it later fails to parse as an object; a
                // missing data field becomes an empty string and skips the inner parse.
                result.setData(data);

                if (!TextUtils.isEmpty(data)) {
                    JSONObject dataJson = new JSONObject(data);
                    result.setKgUsername(dataJson.optString("kgusername"));
                    result.setNickname(dataJson.optString("kgnickname"));
                    result.setUserId(dataJson.optString("kugouid"));
                    result.setToken(dataJson.optString(""));
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }
}
