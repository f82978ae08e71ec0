/*
 * Handles WeChat login: sendAuthRequest opens WeChat authorization, and the code that results is
 * passed to requestUserInfo. requestUserInfo posts an encrypted request to the account server,
 * reads the callback's parsed response straight after, persists the user and token through
 * ThirdPartyAccountStore and caches the result. The cache is one static map shared by all
 * instances, keyed by auth code. The deprecated lookups search that cache first and fall back to
 * requestUserInfo.
 */
package com.zaltatro.common.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.useraccount.ThirdPartyAccountStore;
import com.zaltatro.common.useraccount.WeChatAccessToken;
import com.zaltatro.common.useraccount.WeChatEntityMapper;
import com.zaltatro.common.useraccount.WeChatUserInfo;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 */
public class WeixinLoginHelper {

    private Context context;
    private IWXAPI api;

    // <code,WeixinUserInfo>
    private static final Map<String, WeixinUserInfo> cache = new HashMap<String, WeixinLoginHelper.WeixinUserInfo>();

    public WeixinLoginHelper(Context context) {
        this.context = context;
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void sendAuthRequest() {
        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        // Requests user-info permission; state carries the app name, which WeChat returns with the
        // response, and transaction tags the request.
        req.scope = "snsapi_userinfo";
        req.state = context.getResources().getString(ResourceIds.StringRes2.app_name);
        req.transaction = "weixin_login";

        api.sendReq(req);
    }

    /**
     * Returns the access token for the given code, from the cache while it is still valid.
     */
    @Deprecated
    public WeixinAccessToken getAccessToken(String code) {
        DebugLog.log("weixin_login", "Deprecated getWeixinAccessToken, code:" + code);
        // A cached token is returned only if it exists and is not marked expired; otherwise
        // requestUserInfo supplies one, and on failure that token can be null.
        if (code != null) {
            WeixinUserInfo info = cache.get(code);
            if (info != null) {
                if (info.accessToken != null && !info.accessToken.expired) {
                    DebugLog.log("weixin_login", "Deprecated getWeixinAccessToken, found cache, code:" + code);
                    return info.accessToken;
                }
            }
        }
        return requestUserInfo(code).accessToken;
    }

    private void saveAccessToken(WeixinAccessToken accessToken) {
        // Nothing is stored unless both the token and openId are non-empty.
        if (TextUtils.isEmpty(accessToken.accessToken)
                || TextUtils.isEmpty(accessToken.openId)) {
            return;
        }
        WeChatAccessToken weChatAccessToken = WeChatEntityMapper.toWeChatAccessToken(accessToken);
        ThirdPartyAccountStore.INSTANCE.saveWeChatToken(weChatAccessToken);
    }

    private void invalidateAccessToken(WeixinAccessToken accessToken) {
        // Overwrites the in-memory token after it has been persisted; "-" is non-empty and would
        // pass saveAccessToken's check, which is why requestUserInfo saves first.
        if (accessToken != null)
            accessToken.accessToken = "-"; // invalidate access_token
    }

    /**
     * @see #requestUserInfo(String)
     */
    @Deprecated
    public WeixinUserInfo findUserInfo(String code, String openid) {
        DebugLog.log("weixin_login", "Deprecated getWeixinUserinfo, openid:" + openid);
        // A linear scan by openId; the code argument is not used, and a miss sends a request with
        // no third_code whose result is cached under a UUID.
        for (Map.Entry<String, WeixinUserInfo> entry : cache.entrySet()) {
            WeixinUserInfo info = entry.getValue();
            if (info != null && info.openId != null) {
                if (info.openId.equals(openid)) {
                    DebugLog.log("weixin_login", "Deprecated getWeixinUserinfo, found cache,openid:" + openid);
                    return info;
                }
            }
        }
        return requestUserInfo(null);
    }

    private void saveUserInfo(WeixinUserInfo info) {
        if (TextUtils.isEmpty(info.openId))
            return;
        WeChatUserInfo weChatUserInfo = WeChatEntityMapper.toWeChatUserInfo(info);
        ThirdPartyAccountStore.INSTANCE.saveWeChatUserInfo(weChatUserInfo);
    }

    public static class WeixinAccessToken {
        public String authCode;
        public String accessToken;
        public String refreshToken;
        public String scope;
        public String openId;
        public boolean expired;// 标示accesstoken 是否有效
    }

    public static class WeixinUserInfo {
        public String openId;
        public String nickname;
        public int sex;
        public String province;
        public String city;
        public String country;
        public String headImageUrl;
        public String unionId;
        /**
         * Set true on a non-1 status or a parse error; errorCode and errorMessage are filled only
         * in the status case.
         */
        public boolean failed;
        public String errorMessage;
        public String errorCode;
        public WeixinAccessToken accessToken;
    }

    /**
     * 1. 请求微信用户信息数据 2.userinfo 数据解析 3.原来 code对应的cache 保存对应的微信信息
     */
    public WeixinUserInfo requestUserInfo(String code) {
        DebugLog.log("weixin_login", "reqUserInfo code:" + code);
        // Returned even if an exception is thrown, and then keeps its defaults: failed false and
        // accessToken null.
        final WeixinUserInfo ui = new WeixinUserInfo();
        try {
            // A cache hit returns the stored instance itself, so later changes by a caller show up
            // in the cache.
            if (code != null && cache.get(code) != null) {
                DebugLog.log("weixin_login", "reqUserInfo found cache for code:" + code);
                return cache.get(code);
            }
            UserInfoRequest request = new UserInfoRequest(code);
            UserInfoCallback callback = new UserInfoCallback();
            RequestExecutor2 requestExecutor2 = RequestExecutor2.createWithFlag(false);
            requestExecutor2.request(request, callback);
            callback.getResponseData(ui);
            // authCode keeps the given code, so it is null when code is null even though the cache
            // key is then a UUID.
            if (ui.accessToken != null)
                ui.accessToken.authCode = code;

            if (!ui.failed) {
                String authCode = code == null ? UUID.randomUUID().toString() : code;
                cache.put(authCode, ui);
                saveUserInfo(ui);
                // Must come before invalidateAccessToken so the real token is stored.
                saveAccessToken(ui.accessToken);
                invalidateAccessToken(ui.accessToken);
                DebugLog.log("weixin_login", "reqUserInfo, cache for [" + code + "] openid:" + ui.openId + " nick:"
                        + ui.nickname);
            } else {
                DebugLog.log("weixin_login", "reqUserInfo failed:" + ui.errorCode + "," + ui.errorMessage);
            }
        } catch (Exception er) {
            DebugLog.logError("weixin_login", "reqUserInfo er:" + er);
            DebugLog.printStackTrace(er);
        }
        return ui;
    }

    public boolean isWeixinInstalled() {
        return api.isWXAppInstalled();
    }

    class UserInfoRequest extends BaseProtocol {

        private String thirdCode;
        private long clientTime;
        private String requestBody;

        public UserInfoRequest(String code) {
            // Seconds since the epoch; the same value goes into the query parameters and into the
            // encrypted body.
            this.clientTime = System.currentTimeMillis() / 1000;
            this.requestBody = null;
            this.thirdCode = code;
            // params is the protocol's inherited field, filled later by getGetRequestParams.
            params = new Hashtable<String, Object>();
            setParams(params);
        }

        @Override
        public String getGetRequestParams() {
            RequestParamsBuilder builder = RequestParamsBuilder.create().withDefaults();
            builder.put("clienttime", String.valueOf(clientTime));

            // Adds the defaults, clienttime and body-derived values to params before the
            // superclass builds the query string.
            params.putAll(builder.withBody(buildRequestBody()).build());
            return super.getGetRequestParams();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity entity = null;
            try {
                // If UTF-8 is unsupported, the method returns null.
                entity = new StringEntity(buildRequestBody(), "UTF-8");
                entity.setContentType("application/json;charset=utf-8");
            } catch (UnsupportedEncodingException e) {
                if (DebugLog.isDebug) {
                    DebugLog.logError("BLUE", "JsonRequestPackage Login Related getPostRequestEntity error");
                }
                DebugLog.printStackTrace(e);
            }
            return entity;
        }

        private String buildRequestBody() {
            // Built only once per request object, so the query parameters and the POST entity
            // share one body and one generated key.
            if (requestBody == null) {
                JSONObject param = new JSONObject();
                JSONObject jsonObj = new JSONObject();

                try {
                    // The key and clienttime are encrypted into p with a configured value, and
                    // params is encrypted with that key, so params can only be read by decrypting
                    // p first.
                    String key = AccountUtils.generateKey();
                    jsonObj.put("clienttime", clientTime);
                    jsonObj.put("key", key);
                    String p = ParamEncryptor.encrypt(jsonObj.toString(), ConfigManager2.getInstance()
                            .getString(ListenConfigKeys.listenUsersdkparamApprsa));
                    // code
                    if (!TextUtils.isEmpty(thirdCode))
                        param.put("third_code", thirdCode);
                    // 登录的时候，传入token
                    param.put("token", UserVipHelper.getTokenOrCloud());
                    // 微信AppId
                    param.put("third_appid", "YOUR_WECHAT_APP_ID");

                    RequestParamsBuilder builder = RequestParamsBuilder.create().with("plat")
                            .put("userid", UserVipHelper.getLoginUserId()).put("p", p)
                            .put("params", AccountUtils.encrypt(param.toString(), key));

                    requestBody = RequestBodyEncoder.encode(builder.build()).toString();
                } catch (Exception er) {
                    DebugLog.logError("weixin_login", "build body err:" + er);
                    DebugLog.printStackTrace(er);
                }

                // On any build failure the body becomes an empty JSON object, which is also kept,
                // so a failed build is not retried.
                if (requestBody == null) {
                    requestBody = (new JSONObject()).toString();
                }
            }
            return requestBody;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return null;
        }

        @Override
        public String getUrl() {
            String url = "https://relationuser.zaltatro.com/v1/get_wechat_auth";
            return url;
        }

    }

    class UserInfoCallback extends AbsResponseCallback<WeixinUserInfo> {

        @Override
        public void getResponseData(WeixinUserInfo info) {
            try {
                if (DebugLog.isDebug) {
                    DebugLog.debug("weixin_login", "userInfo2: " + responseString);
                }
                JSONObject json = new JSONObject(responseString);
                // Status defaults to 0, so a reply with no status counts as a failure.
                int status = json.optInt("status", 0);
                if (status == 1) {
                    // A missing "data" or "third_info" throws JSONException, caught below, which
                    // marks info failed.
                    JSONObject joDatas = json.getJSONObject("data");

                    // en_token is used as both the access token and the refresh token.
                    String token = joDatas.optString("en_token");
                    JSONObject joUser = joDatas.getJSONObject("third_info");

                    info.nickname = joUser.optString("nickname");
                    info.headImageUrl = joUser.optString("headimgurl");
                    info.sex = joUser.optInt("sex");
                    info.province = joUser.optString("province");
                    info.city = joUser.optString("city");
                    info.country = joUser.optString("country");

                    info.openId = joUser.optString("openid");
                    info.unionId = joUser.optString("unionid");
                    info.failed = false;

                    WeixinAccessToken accessToken = new WeixinAccessToken();
                    accessToken.accessToken = token;
                    accessToken.refreshToken = token;
                    accessToken.openId = info.openId;
                    accessToken.expired = false;
                    info.accessToken = accessToken;

                } else {
                    info.failed = true;
                    // A missing error_code gives "0"; the two codes checked below get fixed
                    // messages, and any other code leaves errorMessage null.
                    int errcode = json.optInt("error_code", 0);
                    info.errorCode = "" + errcode;
                    if (errcode == 20010) {
                        info.errorMessage = "参数错误";
                    } else if (errcode == 34417) {
                        info.errorMessage = "微信授权信息已过期";
                    }
                }

            } catch (JSONException e) {
                // Also reached when responseString is not valid JSON.
                info.failed = true;
                DebugLog.logException("weixin_login", e, "parse resp err");
                DebugLog.printStackTrace(e);
            }
        }

    }

}
