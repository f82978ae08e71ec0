/*
 * Runs account login against the user service on a background executor, for four login types:
 * password (1), token (2), open platform (3) and mobile verification code (4). A public entry
 * method stores the credentials in instance fields and queues a task that calls requestLogin.
 * requestLogin builds an encrypted, signed body through the inner LoginParamsRequest, which reads
 * those same fields, posts it synchronously through Retrofit and parses the reply into UserData.
 * On success onLoginSuccess stores the session, runs four timed follow-up requests whose results
 * feed an APM record, and broadcasts the result; on rejection onLoginFailed clears user data and
 * dispatches statistics. Setters such as setExtraEntity, setVerifyCodeInfo and setListener must be
 * called before the entry method, because the background task reads those fields. Login timing
 * goes to ApmReporter at once, or when the common service connects.
 */
package com.zaltatro.common.useraccount.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.android.useraccount.ViperVipInfoUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.apm.LoginApmRecord;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.event.UserAccountListener;
import com.zaltatro.common.event.VipPresentedEvent;
import com.zaltatro.common.event.vipcard.VipMusicCardHandler;
import com.zaltatro.common.event.statistics.UserStatisticsListener;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.musicfees.mediastore.parser.BuyRequester;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.EndpointCallFactory;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.ipcheck.IpCheckManager;
import com.zaltatro.common.player.kugouplayer.NativeParams;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.service.connection.MessageUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.statistics.request.TypedStatRequest;
import com.zaltatro.common.useraccount.AccountCodec;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.useraccount.entity.AccountInfo;
import com.zaltatro.common.useraccount.entity.AccountProfile;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.LoginErrorCode;
import com.zaltatro.common.useraccount.entity.LoginExtraEntity;
import com.zaltatro.common.useraccount.entity.ServerLoginResult;
import com.zaltatro.common.useraccount.entity.ThirdPartyInfo;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserInfo2;
import com.zaltatro.common.useraccount.entity.UserPoints;
import com.zaltatro.framework.useraccount.requests.VipInfoFetcher;
import com.zaltatro.framework.useraccount.requests.VipInfoFetcher.VipInfoResult;
import com.zaltatro.common.useraccount.event.AccountChangedEvent;
import com.zaltatro.common.useraccount.event.UserInfoEvent;
import com.zaltatro.common.useraccount.entity.CouponInfo;
import com.zaltatro.common.useraccount.event.AccountRefreshEvent;
import com.zaltatro.common.useraccount.event.EventUserLogin;
import com.zaltatro.common.useraccount.event.GradeChangedEvent;
import com.zaltatro.common.useraccount.privilege.PrivilegeManager;
import com.zaltatro.common.useraccount.utils.AccountPopupHelper;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.SecretKeyManager;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.common.youngmode.MinorAccountChecker;
import com.zaltatro.common.youngmode.TeenagerStatus;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Holds the state of one login attempt in instance fields. The entry methods write them on the
 * caller's thread, and the executor task, LoginParamsRequest and getLoginUrls read them, so two
 * attempts started at once on the same instance would mix their values.
 */
public class LoginManager {

    /**
     * Callbacks run on the executor thread inside requestLogin, not on the caller's thread.
     * onFailure fires when the reply carried no data, and onLoginFailure when the server answered
     * with a status other than 1. onLoginSuccess and then onLoginComplete fire near the end of
     * onLoginSuccess, after the follow-up requests and the success broadcast.
     */
    public interface LoginListener {
        void onFailure();

        void onLoginFailure(UserData result);

        void onLoginSuccess(UserData result, int loginType);

        void onLoginComplete(boolean isAutoLogin, String uid, String content, String username, String vipToken);
    }

    /**
     * Keeps a copy of the timing values taken when the login finished, so a report made later,
     * once the common service connects, is not changed by later writes to the manager's fields. It
     * reports only on a connected notification; a disconnect does nothing.
     */
    private static class LoginApmTask implements CommonServiceUtil2.ServiceStateListener {
        private long costTime;
        private Bundle bundle;
        private long startTime;
        private long finishTime;
        private boolean succeeded;
        private long beginTime;
        private String loginType;

        public LoginApmTask(long startTime, long finishTime, Bundle bundle, boolean success, long beginTime, long costTime, String loginType) {
            this.startTime = startTime;
            this.finishTime = finishTime;
            this.beginTime = beginTime;
            this.costTime = costTime;
            this.bundle = bundle;
            this.succeeded = success;
            this.loginType = loginType;
        }

        @Override
        public void onConnectionChanged(boolean service_connected) {
            if (service_connected) {
                LoginManager.reportLoginApm(this.startTime, this.finishTime, this.bundle, this.succeeded, this.beginTime, this.costTime, this.loginType);
            }
        }

        @Override
        public void onDisconnected() {
        }
    }

    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning a new Converter with logic to convert the ResponseBody to a String
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // Get the raw string value from the response body
                    return value.string();
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return new Converter<String, RequestBody>() {
                @Override
                public RequestBody convert(String value) throws IOException {
                    return RequestBody.create(MediaType.get("application/json; charset=UTF-8"), value);
                }
            };
        }
    }

    /**
     * One POST with the relative path ".", so it goes to the base URL. Headers, query map and body
     * are all built in requestLogin, and the call factory there is given the URL list from
     * getLoginUrls.
     */
    public interface LoginService {
        @POST(".")
        Call<String> postLogin(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params, @Body String checkBody);
    }

    /**
     * An inner, non-static class, so buildParams reads the outer manager's loginType, credentials
     * and extra entity directly; it must be built after those fields are set. The params map,
     * appKey, clientTime and clientTimeMs are inherited from BaseUserRequest. requestLogin only
     * calls buildParams on it.
     */
    public class LoginParamsRequest extends BaseUserRequest {
        String encryptKey;
        String extraJson = "";

        public LoginParamsRequest(String extraJson, String encryptKey) {
            super(true, true);
            this.extraJson = extraJson;
            this.encryptKey = encryptKey;
        }

        @Override
        public ConfigKey getConfigKey() {
            return null;
        }

        @Override
        public String getMethod() {
            return "";
        }

        @Override
        public String getUrl() {
            return null;
        }

        // The key signs the app id and client version that the params carry, with the app key and
        // the client time, as the other account requests sign theirs (CodeUtils.buildHash).
        private long appId() {
            // String.valueOf turns a missing entry into the text "null", so parseLong throws. The
            // exception reaches the catch in buildParams, and the whole body becomes null.
            // clientVer behaves the same way.
            return Long.parseLong(String.valueOf(this.params.get("appid")));
        }

        private int clientVer() {
            return Integer.parseInt(String.valueOf(this.params.get("clientver")));
        }

        // 按登录方式拼装请求体，敏感字段放入 params 并加密
        public String buildParams() {
            // Builds two layers: clear fields in this.params, and sensitive fields in jOData,
            // which is encrypted at the end with encryptKey into a single "params" entry. The
            // login type decides which fields go where. For example, a password login with a
            // phone-shaped account puts the encoded mobile in params.username and the plain number
            // only inside the encrypted data.
            String iv = null;
            try {
                Md5Helper md5Helper = new Md5Helper();
                JSONObject jOData = new JSONObject();
                // dfid and plat are set for every login type before the branch, and dev and
                // gitversion after it.
                this.params.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDate());
                this.params.put("plat", Integer.valueOf(1));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clienttime_ms", this.clientTimeMs);
                jsonObject.put("key", this.encryptKey);
                // The client time and this request's key are wrapped with ParamEncryptor, using
                // the configured value when one is set. That is how the per-request key reaches
                // the server in the outer layer.
                String api_iv = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa);
                if (!TextUtils.isEmpty(api_iv)) {
                    iv = api_iv;
                } else {
                    iv = "";
                }
                this.params.put("", ParamEncryptor.encrypt(jsonObject.toString(), iv));
                // Token login (type 2): the user id is sent in clear, and the client time with the
                // stored token goes through NativeParams.encryptWithT0 instead of into the
                // encrypted JSON.
                if (LoginManager.this.loginType == 2) {
                    this.params.put("userid", LoginManager.this.userId);
                    Map<String, Object> map = new HashMap();
                    map.put("clienttime", this.clientTime);
                    map.put("token", LoginManager.this.token);
                    this.params.put("", NativeParams.encryptWithT0(map));
                } else if (LoginManager.this.loginType == 1) {
                    // Password login (type 1). The account is normalized first. A valid phone
                    // number is sent encoded in clear and plain inside the encrypted data; any
                    // other name is sent in clear as it is.
                    String userName = AccountUtils.normalizeName(LoginManager.this.account);
                    if (DisplayUtils.isValidPhone(userName)) {
                        this.params.put("username", AccountCodec.encodeMobile(userName));
                        jOData.put("username", userName);
                    } else {
                        this.params.put("username", userName);
                    }
                    jOData.put("clienttime_ms", this.clientTimeMs);
                    jOData.put("", LoginManager.this.token);
                    if (LoginManager.this.mobileInfo != null) {
                        jOData.put("code", LoginManager.this.mobileInfo.code);
                        jOData.put("mobile", LoginManager.this.mobileInfo.mobile);
                        jOData.put("force", LoginManager.this.mobileInfo.isForce());
                    }
                    // A fresh verification code wins. Otherwise a saved code is reused, but only
                    // when its verify key is also present. In either case the verify key goes in
                    // the clear params.
                    if (LoginManager.this.getVerifyCodeInfo() != null && !TextUtils.isEmpty(LoginManager.this.getVerifyCodeInfo().verifyCode)) {
                        jOData.put("verifycode", LoginManager.this.getVerifyCodeInfo().verifyCode);
                        this.params.put("verifykey", LoginManager.this.getVerifyCodeInfo().verifyKey);
                    } else if (LoginManager.this.getVerifyCodeInfo() != null && !TextUtils.isEmpty(LoginManager.this.getVerifyCodeInfo().savedVerifyCode) && !TextUtils.isEmpty(LoginManager.this.getVerifyCodeInfo().verifyKey)) {
                        jOData.put("verifycode", LoginManager.this.getVerifyCodeInfo().savedVerifyCode);
                        this.params.put("verifykey", LoginManager.this.getVerifyCodeInfo().verifyKey);
                    }
                    // When third-party info is attached, the open id and partner id are encrypted
                    // through NativeParams together with the client time, while the access token
                    // stays in the encrypted JSON.
                    if (LoginManager.this.thirdPartyInfo != null) {
                        Map map = new HashMap();
                        map.put("clienttime_ms", this.clientTimeMs);
                        map.put("openid", LoginManager.this.thirdPartyInfo.getOpenId());
                        map.put("partnerid", LoginManager.this.thirdPartyInfo.getPartnerId());
                        this.params.put("", NativeParams.getEncryptText(map));
                        jOData.put("access_token", LoginManager.this.thirdPartyInfo.getAccessToken());
                    }
                    this.params.put("support_third", "3");
                    this.params.put("support_multi", Integer.valueOf(1));
                    this.params.put("support_verify", Integer.valueOf(1));
                    this.params.put("key", CodeUtils.buildHash(appId(), this.appKey, clientVer(), String.valueOf(this.clientTimeMs)));
                } else if (LoginManager.this.loginType == 3) {
                    // Open-platform login (type 3). Partner 3 uses the alternate static account
                    // and secret key slot 2; partner 1 and every other partner use
                    // thirdPartyAccount and slot 3.
                    if (LoginManager.this.partnerId == 1) {
                        this.params.put("m_account", LoginManager.thirdPartyAccount);
                        this.params.put("third_appid", SecretKeyManager.getInstance().getSecretKey(3));
                    } else {
                        if (LoginManager.this.partnerId == 3) {
                            this.params.put("m_account", LoginManager.thirdPartyAccountAlt);
                            this.params.put("third_appid", SecretKeyManager.getInstance().getSecretKey(2));
                        } else {
                            this.params.put("m_account", LoginManager.thirdPartyAccount);
                            this.params.put("third_appid", SecretKeyManager.getInstance().getSecretKey(3));
                        }
                    }

                    this.params.put("clienttime_ms", this.clientTimeMs);
                    // Partner 36 sends its open id as third_code inside the encrypted data and
                    // clears the third_appid set just above. It puts "-" in openid and
                    // access_token. Other partners send openid in clear and the token encrypted.
                    if (LoginManager.this.partnerId == 36) {
                        this.params.put("third_appid", "");
                        jOData.put("third_code", LoginManager.this.openId);
                        this.params.put("openid", "-");
                        jOData.put("access_token", "-");
                    } else {
                        this.params.put("openid", LoginManager.this.openId);
                        jOData.put("access_token", LoginManager.this.token);
                    }
                    this.params.put("partnerid", Integer.valueOf(LoginManager.this.partnerId));
                    // A non-empty verifyUserId turns this into a verification request for that
                    // user. Only loginByThirdWithVerify sets that field.
                    if (!TextUtils.isEmpty(LoginManager.this.verifyUserId)) {
                        this.params.put("to_verify", Integer.valueOf(1));
                        this.params.put("userid", LoginManager.this.verifyUserId);
                    }
                    this.params.put("force_bind", Integer.valueOf(1));
                    // Mobile and code are attached only when both are non-empty; one of them alone
                    // is dropped.
                    if (!(TextUtils.isEmpty(LoginManager.this.mobile) || TextUtils.isEmpty(LoginManager.this.verifyCode))) {
                        this.params.put("clienttime", this.clientTime);
                        jOData.put("mobile", LoginManager.this.mobile);
                        jOData.put("code", LoginManager.this.verifyCode);
                    }
                    this.params.put("force_login", Integer.valueOf(1));
                } else if (LoginManager.this.loginType == 4) {
                    jOData.put("mobile", LoginManager.this.mobile);
                    this.params.put("clienttime_ms", this.clientTimeMs);
                    jOData.put("code", LoginManager.this.verifyCode);
                    this.params.put("mobile", AccountCodec.encodeMobile(LoginManager.this.mobile));
                    jOData.put("mobile", LoginManager.this.mobile);
                    if (!(LoginManager.this.extraEntity == null || TextUtils.isEmpty(LoginManager.this.extraEntity.getUserId()))) {
                        this.params.put("userid", LoginManager.this.extraEntity.getUserId());
                    }
                    // Runs after the plain user id is set, so a verify user id replaces it in
                    // "userid" and adds to_verify=1.
                    if (!(LoginManager.this.extraEntity == null || TextUtils.isEmpty(LoginManager.this.extraEntity.getVerifyUserId()))) {
                        this.params.put("to_verify", Integer.valueOf(1));
                        this.params.put("userid", LoginManager.this.extraEntity.getVerifyUserId());
                    }
                    // One-key login adds the carrier access fields and the token data. These come
                    // from extraEntity, which setExtraEntity must supply before the login starts.
                    // The same flag picks the mobile URL in getLoginUrls.
                    if (!(LoginManager.this.extraEntity == null || !LoginManager.this.extraEntity.isOneKeyLogin())) {
                        this.params.put("clienttime_ms", this.clientTimeMs);
                        this.params.put("access_id", LoginManager.this.extraEntity.getAccessId());
                        this.params.put("access_key", LoginManager.this.extraEntity.getAccessKey());
                        this.params.put("comm_oper", LoginManager.this.extraEntity.getCommOper());
                    }
                    if (LoginManager.this.extraEntity != null) {
                        if (LoginManager.this.extraEntity.isOneKeyLogin()) {
                            this.params.put("clienttime_ms", this.clientTimeMs);
                            jOData.put("access_token", LoginManager.this.extraEntity.getAccessToken());
                        }
                        // For a third-party-assisted login, "third" is thirdType when the third
                        // flag is set and 0 otherwise.
                        if (LoginManager.this.extraEntity.getThirdInfo() != null) {
                            this.params.put("nickname", LoginManager.this.extraEntity.getThirdInfo().nickname);
                            this.params.put("", LoginManager.this.extraEntity.getThirdInfo().extraInfo);
                            this.params.put("photo", LoginManager.this.extraEntity.getThirdInfo().photo);
                            this.params.put("third", Integer.valueOf(LoginManager.this.extraEntity.getThirdInfo().third ? LoginManager.this.extraEntity.getThirdInfo().thirdType : 0));
                        }
                    }
                    if (!(LoginManager.this.extraEntity == null || !LoginManager.this.extraEntity.isOneKeyLogin() || LoginManager.this.extraEntity.getTokenInfo() == null)) {
                        this.params.put("atExpiresIn", LoginManager.this.extraEntity.getTokenInfo().atExpiresIn);
                        this.params.put("loginMode", LoginManager.this.extraEntity.getTokenInfo().loginMode);
                        this.params.put("refreshToken", LoginManager.this.extraEntity.getTokenInfo().refreshToken);
                        this.params.put("rfExpiresIn", LoginManager.this.extraEntity.getTokenInfo().rfExpiresIn);
                    }
                    // Only an MD5 digest of the token goes into the data here, not the token
                    // itself.
                    if (!TextUtils.isEmpty(LoginManager.this.token)) {
                        jOData.put("", md5Helper.getMd5(LoginManager.this.token));
                    }
                    // businessId defaults to -1, and loginByCredentials passes -1. The field is
                    // therefore sent only when a caller of loginByMobileCode gives a positive id.
                    if (LoginManager.this.businessId > 0) {
                        this.params.put("businessid", Integer.valueOf(LoginManager.this.businessId));
                    }
                    this.params.put("force_login", Integer.valueOf(1));
                    this.params.put("support_multi", Integer.valueOf(1));
                    this.params.put("key", CodeUtils.buildHash(appId(), this.appKey, clientVer(), String.valueOf(this.clientTimeMs)));
                }

                // dev falls back to an empty string when no device id is available.
                this.params.put("dev", TextUtils.isEmpty(DisplayUtils.getDeviceId()) ? "" : DisplayUtils.getDeviceId());
                this.params.put("gitversion", DeviceInfoUtils.getGitVersion());
                // extraJson must be the text of a JSON object; malformed text throws here, and
                // buildParams returns null.
                if (!TextUtils.isEmpty(this.extraJson)) {
                    jOData.put("data", new JSONObject(this.extraJson));
                }
                String aesJsonStr = jOData.toString();
                if (DebugLog.isDebug) {
                    DebugLog.logE("USERLOGIN", "aesJsonStr length: " + aesJsonStr.length());
                }
                // Everything collected in jOData is encrypted with this request's key into one
                // "params" entry. The whole map is then serialized as the JSON request body.
                this.params.put("params", AccountUtils.encrypt(aesJsonStr, this.encryptKey));
                String strHttp = CodeUtils.toJson(this.params);
                if (DebugLog.isDebug) {
                    DebugLog.logE("USERLOGIN", strHttp);
                }
                return strHttp;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * These are static, so the per-partner account values that buildParams picks are shared by
     * every instance.
     */
    public static String thirdPartyAccount = "";
    public static String thirdPartyAccountAlt = "";
    public AccountInfo mobileInfo;
    private AccountProfile verifyCodeInfo;
    /**
     * The success broadcast and the setting of loginSuccessState to 1 happen together under this
     * lock in onLoginSuccess.
     */
    public static Object loginLock = new Object();
    public static int loginSuccessState;
    private boolean loginSucceeded;
    public LoginExtraEntity extraEntity;
    String mobile;
    String verifyCode;
    private String sourceTag;
    private boolean autoLogin;
    private Context context;
    private String account;
    private String token;
    private String userId;
    private String openId;
    private int partnerId;
    private String verifyUserId;
    private ThirdPartyInfo thirdPartyInfo;
    /**
     * Selects the request branch in buildParams and the URL in getLoginUrls: 1 password, 2 token,
     * 3 open platform, 4 mobile code.
     */
    private int loginType = 1;// 初始登录状态
    private String loginTypeCode;

    /**
     * Elapsed-realtime marks for APM. startElapsed is the login start, or the value the
     * third-party caller passes. beginElapsed is set only by the third-party path. finishElapsed
     * is stamped when the reply is handled.
     */
    private long startElapsed = 0;
    private long beginElapsed = 0;
    private long costTime = 0;
    private long finishElapsed = 0;
    private String extraData = "";
    /**
     * Static copy of the auto flag from the most recent requestLogin, readable without an
     * instance.
     */
    public static boolean autoLoginFlag;
    private Bundle apmBundle;
    private UserAccountListener accountListener;
    private VipMusicCardHandler statisticsEvent;
    /**
     * Only positive values are sent; -1 means no business id.
     */
    private int businessId = -1;
    private LoginListener listener = null;
    /**
     * When true, checkAndPostLoginEvent neither offers the presented-VIP event nor clears the
     * first-login and new-user flags.
     */
    private boolean skipPostLogin = false;
    private LoginApmTask apmTask;
    String apmId = null;
    private long stepStart = 0;
    private long totalTime = 0;
    private long viperCost = 0;
    private long vipInfoCost = 0;
    private long userInfoCost = 0;
    private long loginTimesCost = 0;
    /**
     * APM state for the follow-up steps in onLoginSuccess. initApm resets apmSuccess, each failing
     * step calls setFailure, and reportApm sends the result. Only the last failing step's type and
     * code survive, because setFailure overwrites them.
     */
    private boolean apmSuccess = true;
    private int failType;
    private int failCode;
    private boolean supportCalmFlag;

    /**
     * The statistics listener is given the login page's source path when one is set.
     */
    public LoginManager() {
        this.extraData = "";
        if (TextUtils.isEmpty(KgUserLoginAndRegActivity.sSourcePath)) {
            this.accountListener = new UserStatisticsListener(KGCommonApplication.getContext());
        } else {
            this.accountListener = new UserStatisticsListener(KGCommonApplication.getContext(), KgUserLoginAndRegActivity.sSourcePath);
        }
    }

    /**
     * Sets the SUPPORT-CALM header value: true sends 0, false sends 1.
     */
    public void setSupportCalm(boolean support) {
        supportCalmFlag = support;
    }

    public void loginByCredentials(String account, String password, Context context) {
        loginByCredentialsWithSource(account, password, context, null);
    }

    public void loginByCredentialsWithSource(String account, String password, Context context, String source) {
        loginByMobileCode(account, password, context, source, -1);
    }

    /**
     * Sets type 4 and stores the mobile and code in fields that buildParams reads; account and
     * userId reach startLogin as null. loginByCredentials and loginByCredentialsWithSource both
     * end here with businessId -1.
     */
    public void loginByMobileCode(String account, String password, Context context, String source, int businessId) {
        this.loginType = 4;// 手机号、验证码登录
        this.context = context;
        this.apmBundle = new Bundle();
        this.mobile = account;
        this.verifyCode = password;
        this.businessId = businessId;
        CommonSettingPrefs.getInstance().setCurrentLogin3rdType("4");
        startLogin(false,
                4, // 登录方式 loginType
                null, null, source, null, context);
    }

    public void loginWithType(boolean autoLogin, int loginType, String account, String userId, String token, Context context) {
        startLogin(autoLogin, loginType, account, userId, token, null, context);
    }

    /**
     * Stores the arguments in fields and returns at once; the network work, listener callbacks and
     * broadcasts all happen later on the TaskExecutor thread. Only type 1 resets the stored
     * third-party login type to "0".
     */
    public void startLogin(boolean autoLogin, int loginType, String account, String userId, String token, ThirdPartyInfo info, Context context) {
        if (loginType == 1) {
            CommonSettingPrefs.getInstance().setCurrentLogin3rdType("0");
        }
        this.context = context;
        this.autoLogin = autoLogin;
        this.account = account;
        this.userId = userId;
        this.token = token;
        this.loginType = loginType;
        this.thirdPartyInfo = info;
        this.apmBundle = new Bundle();
        // Marks the attempt in the APM bundle as automatic ("1") or started by the user ("2").
        String description = autoLogin ? "1" : "2";
        this.apmBundle.putString("", description);
        this.startElapsed = SystemClock.elapsedRealtime();

        // EventUserLogin 1 is posted before the blocking request and 2 after it returns.
        // Subscribers can therefore bracket the whole login, including the success follow-ups that
        // run inside requestLogin.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (DebugLog.isDebug) {
                    DebugLog.logD("", "start login");
                }
                EventBus.getDefault().post(new EventUserLogin(1, LoginManager.this.autoLogin));
                requestLogin(LoginManager.this.autoLogin, LoginManager.this.account, LoginManager.this.userId, LoginManager.this.token);
                EventBus.getDefault().post(new EventUserLogin(2));
                if (DebugLog.isDebug) {
                    DebugLog.logD("", "end login");
                }
            }
        });
    }

    public void loginByThird(boolean autoLogin, String openId, int partnerId, String token, Context context, long beginElapsed, long costTime) {
        loginByThirdWithVerify(autoLogin, openId, partnerId, token, context, beginElapsed, costTime, null);
    }

    /**
     * Third-party entry. beginElapsed and costTime come from the caller's own third-party step and
     * are passed through to reportLoginApm. finishElapsed holds costTime only until requestLogin
     * stamps the real finish time.
     */
    public void loginByThirdWithVerify(boolean autoLogin, String openId, int partnerId, String token, Context context, long beginElapsed, long costTime, String userId) {
        this.context = context;
        this.loginType = 3;
        this.autoLogin = autoLogin;
        this.openId = openId;
        this.partnerId = partnerId;
        this.verifyUserId = userId;
        this.startElapsed = beginElapsed;
        this.beginElapsed = SystemClock.elapsedRealtime();
        this.costTime = costTime;
        this.finishElapsed = costTime;
        this.apmBundle = new Bundle();
        String description = autoLogin ? "1" : "2";
        // Only partners 3, 1 and 36 set a code. For any other partner, loginTypeCode keeps its
        // previous value, which is null on a new instance.
        if (partnerId == 3) {
            this.loginTypeCode = "2";
        } else if (partnerId == 1) {
            this.loginTypeCode = "1";
        } else if (partnerId == 36) {
            this.loginTypeCode = "3";
        }
        CommonSettingPrefs.getInstance().setCurrentLogin3rdType(this.loginTypeCode);
        this.apmBundle.putString("", description);
        final String str = token;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventUserLogin(1, false));
                // Always runs as a non-automatic login, whatever autoLogin says. The open id
                // becomes account, and the partner id, as text, becomes userId.
                requestLogin(false, LoginManager.this.openId, "" + LoginManager.this.partnerId, str);
                EventBus.getDefault().post(new EventUserLogin(2));
                if (DebugLog.isDebug) {
                    DebugLog.logD("", "end login");
                }
            }
        });
    }

    /**
     * Runs on the executor thread and blocks on the network call. It first rewrites the credential
     * fields so that buildParams sees these values, then posts the signed body and branches on the
     * parsed reply. Status 1 goes to onLoginSuccess, another status goes to onLoginFailed, and a
     * reply with no data goes to the listener's onFailure. The APM timing is reported after any of
     * the three outcomes.
     */
    private void requestLogin(boolean autoLogin, String account, String userId, String token) {
        autoLoginFlag = autoLogin;
        this.autoLogin = autoLogin;
        this.account = account;
        this.token = token;
        this.userId = userId;
        if (DebugLog.isDebug) {
            DebugLog.logD("login_token", "token empty: " + TextUtils.isEmpty(token));
        }
        // validateEagerly makes Retrofit check LoginService's annotations inside create(). The
        // call factory is built from the URL list for the current login type, so loginType must be
        // set before this runs.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(new StringConverterFactory()) // 返回的是纯文本数据
                .validateEagerly(true)
                .baseUrl(EndpointCallFactory.BASE).callFactory(new EndpointCallFactory(getLoginUrls()))
                .build();
        NetTaskInfo response = null;
        // A new key for every request. It is sent inside the body and also handed to
        // ServerLoginResult, so the reply is parsed with the same key the body was built with.
        String tKey = AccountUtils.generateKey();
        LoginParamsRequest paramsRequest = new LoginParamsRequest(extraData, tKey);
        UserData data = UserData.newInstance();
        UserVipHelper.setFlag16(autoLogin);
        System.out.println("isAutuLogin: " + autoLogin);
        StatisticsEvent statEvent = null;
        // Statistics event type 6 is for logins started by the user and 5 for automatic ones. The
        // event is dispatched only on the failure paths.
        if (!this.autoLogin) {
            statEvent = new StatisticsEvent(6);// EventType = 6
        } else {
            statEvent = new StatisticsEvent(5);// EventType = 5
        }
        try {
            LoginService loginService = retrofit.create(LoginService.class);
            Map<String, String> params = RequestParamsBuilder.create().withDefaults().build();// 获取请求参数
            String strParams = paramsRequest.buildParams();
            // The signature covers the default query params and the exact body string, so the body
            // must not change after this line.
            params.put("signature", NetworkUrls.sign(DisplayUtils.getSignKey(), params, strParams));
            Map headers = new HashMap();
            headers.put("SUPPORT-CALM", this.supportCalmFlag ? 0 : 1);
            // VerifyData is sent only for a third-party-assisted login whose verifyData is
            // non-empty.
            if (!(this.extraEntity == null || this.extraEntity.getThirdInfo() == null || !this.extraEntity.getThirdInfo().third || TextUtils.isEmpty(this.extraEntity.getThirdInfo().verifyData))) {
                headers.put("VerifyData", this.extraEntity.getThirdInfo().verifyData);
            }
            // execute() is synchronous, which is why this whole method runs off the caller's
            // thread.
            Response<String> loginResponse = loginService.postLogin(headers, params, strParams).execute();
            String strResult = loginResponse.body();// 转换成 string 字符串
            ServerLoginResult loginResult = new ServerLoginResult();
            loginResult.setKey(tKey);
            loginResult.setResponse(strResult);
            // parse fills data in place. Whether data ends up with raw data decides which branch
            // below handles the reply.
            loginResult.parse(data);
            response = NetworkUrls.fromResponse(loginResponse);
        } catch (Exception e) {
            statEvent.setErrorType(LoginErrorCode.NETWORK_ERROR);
            response = NetworkUrls.fromException(e);// 网络错误
        } finally {
            if (DebugLog.isDebug) {
                DebugLog.logD("", "手机示例音乐登录次数");
            }
        }

        // Records how the user logged in: for a user-started login, a phone-number account gives
        // 2, an open-platform login gives 3, and anything else gives 1. An automatic login changes
        // the value only to 3, and only when a third platform is stored.
        if (!autoLogin) {
            if (DisplayUtils.isValidPhone(account)) {
                CommonSettingPrefs.getInstance().setCurrentLoginType(2);
            } else {
                if (this.loginType == 3) {
                    CommonSettingPrefs.getInstance().setCurrentLoginType(3);
                } else {
                    CommonSettingPrefs.getInstance().setCurrentLoginType(1);
                }
            }
        } else if (CommonSettingPrefs.getInstance().getUserThirdPlatform() > 0) {
            CommonSettingPrefs.getInstance().setCurrentLoginType(3);
        }

        if (data != null && !TextUtils.isEmpty(data.getRawData())) {
            // Status 1 is success; any other status with raw data is a rejection by the server.
            if (data.getStatus() == 1) {
                this.finishElapsed = SystemClock.elapsedRealtime();
                this.loginSucceeded = true;
                try {
                    // A failure to set the native token is logged and does not stop the login.
                    NativeParams.setToken(data.getNativeToken());
                } catch (Exception e2) {
                    DebugLog.logException(e2);
                    if (DebugLog.isDebug) {
                        DebugLog.logI("UserLogin", "");
                    }
                }
                if (DebugLog.isDebug) {
                    DebugLog.logD("login_token", "登录成功之后获取到的新token:" + (TextUtils.isEmpty(data.getToken()) ? "empty" : "***"));
                }
                UserDataUtil.saveLoveUserData(data);
                String newToken = data.getToken();
                long newUserid = data.getUserId();
                // Without a token or a positive user id, the session is not stored in
                // UserVipHelper or in LoginHelper's token store, but the rest of the success path
                // still runs.
                if (TextUtils.isEmpty(newToken) || newUserid <= 0) {
                    LoginHelper.getInstance().reportTokenNull();
                } else {
                    UserVipHelper.setToken(newToken);
                    UserVipHelper.setUserId(newUserid);
                    UserVipHelper.setNickname(data.getNickName());
                    UserVipHelper.setString7(data.getUserName());
                    UserVipHelper.setUserType(data.getUserType());
                    CommonSettingPrefs.getInstance().setLoginExtra(data.getLoginExtra());
                    if (DebugLog.isDebug) {
                        DebugLog.logD("", "uid : " + UserVipHelper.getUserId() + " nick : " + UserVipHelper.getNickname() + " name: " + UserVipHelper.getUserName());
                    }
                    LoginHelper.getInstance().saveToken(newToken, newUserid);
                    LoginHelper.getInstance().saveUserToken(newUserid, data.getUserName());
                }
                LoginHelper.getInstance().markUserLoginTime(data.getUserName());
                LoginHelper.getInstance().saveUserInfo(data.getUserName(), data.getToken(), data.getUserId(), data.getUserImage());
                // The new-user flag is set before onLoginSuccess, which reads it for the
                // cover-install check; checkAndPostLoginEvent clears it later.
                boolean isNewUser = data.getNewUserFlag() == 1;
                UserVipHelper.setNewUser(isNewUser);
                onLoginSuccess(autoLogin, data);// 成功逻辑
                UserVipHelper.setLoginAccount(this.account);
                // checkAndPostLoginEvent runs after onLoginSuccess, so it sees the first-login
                // flag that onLoginSuccess may set on a cover install.
                if (this.accountListener != null) {
                    checkAndPostLoginEvent();

                    this.accountListener.onAccountRequestById(data.getUserId(), this.account, this.partnerId, null);
                    this.accountListener.onAccountInfo(this.loginType, this.mobileInfo, getVerifyCodeInfo());

                    this.statisticsEvent = new VipMusicCardHandler(KGCommonApplication.getContext());
                    this.statisticsEvent.requestCampusCard(data.getUserId(), this.account);
                }

                // The account popup helper is consulted only when the reply has no bound mobile.
                if (TextUtils.isEmpty(data.getBoundMobile())) {
                    new AccountPopupHelper().showIfNeeded(this.loginType);
                }
            } else {
                // Server rejection: the error code goes into the APM bundle and to the statistics
                // listener before onLoginFailed notifies the listener and clears user data.
                this.apmBundle.putString("", "" + data.getErrorCode());
                this.finishElapsed = SystemClock.elapsedRealtime();
                this.loginSucceeded = false;
                if (this.accountListener != null) {
                    this.accountListener.onAccountRequest(this.account, this.partnerId, data.getErrorCode(), null);
                }
                onLoginFailed(data, statEvent, getLoginUrls()[0], response);
            }
        } else {
            // No reply data: the APM bundle gets the response detail, or "2" when there is no
            // response. The listener's onFailure, not onLoginFailure, fires, and statistics are
            // dispatched here directly instead of through onLoginFailed, so user data is not
            // cleared.
            String httpCode = "2";
            if (response != null) {
                httpCode = response.getDetail();
            }
            this.apmBundle.putString("", httpCode);
            this.finishElapsed = SystemClock.elapsedRealtime();
            this.loginSucceeded = false;
            if (this.listener != null) {
                this.listener.onFailure();
            }
            if (this.accountListener != null) {
                this.accountListener.onAccountRequest(this.account, this.partnerId, 0, null);
            }
            LoginHelper.getInstance().setLoginFlag(false);
            statEvent.setUrl(getLoginUrls()[0]);
            statEvent.setStatus(response.getHttpStatus());
            StatisticsDispatcher.dispatch(new TypedStatRequest(KGCommonApplication.getContext(), statEvent));
        }
        // With the common service connected, the timing is reported now. Otherwise a LoginApmTask
        // holding a copy of the values waits for the connection.
        if (CommonServiceUtil2.isServiceConnected()) {
            reportLoginApm(this.startElapsed, this.finishElapsed, this.apmBundle, this.loginSucceeded, this.beginElapsed, this.costTime, this.loginTypeCode);
            return;
        }
        this.apmTask = new LoginApmTask(this.startElapsed, this.finishElapsed, this.apmBundle, this.loginSucceeded, this.beginElapsed, this.costTime, this.loginTypeCode);
        CommonServiceUtil2.addListener(this.apmTask);
    }

    /**
     * Runs on the executor thread and may block on the VIP fetch. The sticky presented-VIP event
     * is posted only when the user is not a VIP, skipPostLogin is false, this is the app's first
     * login, the config switch is "1" and the fetch returns status "1". Unless skipPostLogin is
     * set, the first-login and new-user flags are then cleared.
     */
    private void checkAndPostLoginEvent() {
        boolean isFirst = CommonSettingPrefs.getInstance().isAppFirstLogin();
        boolean isVip = UserVipHelper.isVipMember();
        boolean isSendPresented = ConfigManager2.getInstance().getString(ListenConfigKeys.listenSwitchparamChannelPresentedVip).equals("1");
        if (!isVip && !skipPostLogin && isFirst && isSendPresented) {
            VipInfoResult vipInfoResult = new VipInfoFetcher().fetchVipInfo(
                    String.valueOf(UserVipHelper.getLoginUserId()), KGCommonApplication.getContext());
            if (vipInfoResult != null) {
                if ("1".equals(vipInfoResult.status)) {
                    EventBus.getDefault().postSticky(new VipPresentedEvent(VipPresentedEvent.VIP_PRESENTED_EVENT_NAME));
                } else if (DebugLog.isDebug) {
                    DebugLog.logE("UserLogin", "" + vipInfoResult.msg);
                }
            }
        }
        if (!skipPostLogin) {
            CommonSettingPrefs.getInstance().setAppFirstLogin(false);
            UserVipHelper.setNewUser(false);
        }
    }

    /**
     * Called from requestLogin on the executor thread. It persists the session first, then runs
     * four blocking follow-up requests in a fixed order, timing each one, and reports them. Only
     * after that does it broadcast success and call the listener, so receivers run after the
     * follow-ups have finished.
     */
    private void onLoginSuccess(boolean autoLogin, final UserData data) {
        UserDataUtil.saveUserData(data);
        CommonSettingPrefs.getInstance().setLoveAutoLogin(data.isAutoLogin());
        UserVipHelper.saveUserData(data);
        LoginHelper.getInstance().setLoginFlag(true);
        // The teenager prompt fires once per user id. It needs age info marked as minor and no
        // earlier mark for this user, and it records the mark straight away.
        if (!TextUtils.isEmpty(data.getAgeInfo()) && MinorAccountChecker.isMinor(data.getAgeInfo()) && !MinorAccountChecker.obtainInstance().hasShownDialog(data.getUserId())) {
            EventBus.getDefault().post(new TeenagerStatus(1));
            MinorAccountChecker.obtainInstance().markDialogShown(data.getUserId());
        }
        // initApm must come first, because it resets apmSuccess before any step can call
        // setFailure. Each step is timed in wall-clock milliseconds; for example, a step that
        // starts at 1000 and ends at 1120 records 120.
        initApm();
        stepStart = System.currentTimeMillis();
        setViperLoginInfo();
        viperCost = System.currentTimeMillis() - stepStart;

        stepStart = System.currentTimeMillis();
        fetchViperVipInfo();
        vipInfoCost = System.currentTimeMillis() - stepStart;

        stepStart = System.currentTimeMillis();
        fetchUserVipInfo(data.getUserId());
        userInfoCost = System.currentTimeMillis() - stepStart;

        stepStart = System.currentTimeMillis();
        fetchLoginTimesInfo();// 获取登录次数信息
        loginTimesCost = System.currentTimeMillis() - stepStart;

        reportApm();
        // The IP check and the music-package refresh run in a separate executor task so they do
        // not delay the broadcast. Only package types 1 to 4 call requestRemain and broadcast the
        // package change.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IpCheckManager.getInstance().doCheck(false, 1);
                if (data.getMusicPackageType() > 0 && data.getMusicPackageType() < 5) {
                    new BuyRequester().requestRemain();
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action.music_package_state_change"));
                }
            }
        });
        PrivilegeManager.getInstance().onLogin(autoLogin);
        // The avatar cache files are deleted only once: after the version is set to 1, this check
        // fails on later logins.
        if (CommonSettingPrefs.getInstance().getDefaultUserImgVersion() < 1) {
            CommonSettingPrefs.getInstance().setDefaultUserImgVersion(1);
            FileUtils.deleteFile(CommonSettingPrefs.getInstance().getUserImageSavePath());
            FileUtils.deleteFile(CommonSettingPrefs.getInstance().buildImageSavePath(CommonSettingPrefs.getInstance().getUserImageUrl()));
        }

        if (DebugLog.isDebug) {
            DebugLog.logI("test", "ProcessUtil.isCover(context)==" + DisplayUtils.isCoverInstall(context));
        }
        if (UserVipHelper.getLastVersionCode() != DisplayUtils.getVersionCode(context)) {
            UserVipHelper.getLastVersionCode();
        }
        // A cover install by a new user re-arms the first-login flag, which checkAndPostLoginEvent
        // reads after this method returns.
        if (DisplayUtils.isCoverInstall(context) && UserVipHelper.isNewUser()) {
            CommonSettingPrefs.getInstance().setAppFirstLogin(true);
        }
        CommonSettingPrefs.getInstance().setFirstLoginTips(false);
        MsgStatistics.onLogin();

        Intent intent = new Intent("com.zaltatro.viper.user_login_success");
        intent.putExtra("key_login_type", autoLogin);
        if (!TextUtils.isEmpty(this.sourceTag)) {
            intent.putExtra("source", this.sourceTag);
        }
        if (DebugLog.isDebug) {
            DebugLog.logD("", "UserLogin 发出登录成功广播");
        }
        // Sending the success broadcast and setting loginSuccessState to 1 happen as one step
        // under loginLock.
        synchronized (loginLock) {
            BroadcastUtils.send(intent);// 发送成功广播
            loginSuccessState = 1;
        }
        if (DebugLog.isDebug) {
            DebugLog.logE("OrderUtils", "");
        }
        MessageUtil.initPush();
        BroadcastUtils.send(new Intent("local_broadcasr_action"));
        // onLoginComplete receives the reply's user name, the token and userId fields the request
        // used, and the new token from the reply.
        if (this.listener != null) {
            this.listener.onLoginSuccess(data, this.loginType);
            this.listener.onLoginComplete(autoLogin, data.getUserName(), this.token, this.userId, data.getToken());
        }
        CommonSettingPrefs.getInstance().setLoveAutoLogin(true);
        CommonSettingPrefs.getInstance().setLoveRememberPwd(true);
    }

    /**
     * Step 0. A failure, including a null result or an exception, is recorded with the result's
     * error code, or 0 when there is none, and never aborts the login.
     */
    private void setViperLoginInfo() {
        try {
            ViperLoginInfoRequester.ViperLoginInfoResult viperLoginInfoResult = new ViperLoginInfoRequester().requestInfo();
            if (viperLoginInfoResult == null || !viperLoginInfoResult.isSuccess()) {
                if (DebugLog.isEnabled()) {
                    DebugLog.logD("UserLogin", "setViperLoginInfo fail");
                }
                setFailure(0, viperLoginInfoResult == null ? 0 : viperLoginInfoResult.getErrorCode());
            } else if (DebugLog.isEnabled()) {
                DebugLog.logD("UserLogin", "setViperLoginInfo success");
            }
        } catch (Exception e) {
            setFailure(0, 0);
            e.printStackTrace();
        }
    }

    /**
     * Step 1: a false return from refreshVipInfo records ViperVipInfoUtils.lastErrorCode.
     */
    private void fetchViperVipInfo() {
        if (DebugLog.isEnabled()) {
            DebugLog.logD("UserLogin", "getViperVipInfo");
        }
        if (!ViperVipInfoUtils.refreshVipInfo()) {
            setFailure(1, ViperVipInfoUtils.lastErrorCode);
        }
    }

    // 登录失败之后的逻辑
    private void onLoginFailed(UserData data, StatisticsEvent statEvent, String url, NetTaskInfo response) {
        // data may be null; then the code is empty and the statistics event id is 0. The failure
        // broadcast and the listener call happen for every code, while codes 30702 and 30703 skip
        // only the statistics dispatch.
        String code = data == null ? "" : String.valueOf(data.getErrorCode());
        LoginHelper.getInstance().setLoginFlag(false);
        UserVipHelper.clearUserData();
        if (this.listener != null) {
            this.listener.onLoginFailure(data);
        }
        BroadcastUtils.send(new Intent("com.zaltatro.viper.login_faild"));
        if (code.equals("30702") || code.equals("30703")) {

        } else {
            statEvent.setUrl(url);
            statEvent.setErrorType(LoginErrorCode.LOGIN_FAILED);
            statEvent.setStatus(response.getHttpStatus());
            statEvent.setEventId(data == null ? 0 : data.getErrorCode());
            StatisticsDispatcher.dispatch(new TypedStatRequest(KGCommonApplication.getContext(), statEvent));
        }
    }

    public void setExtraEntity(LoginExtraEntity entity) {
        this.extraEntity = entity;
    }

    public void setSkipPostLogin(boolean skipPostLogin) {
        this.skipPostLogin = skipPostLogin;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Static, so LoginApmTask can call it later with its copied values. With a positive
     * beginElapsed (the third-party path), the record uses the start, begin and caller's cost time
     * plus the login type code. Otherwise startElapsed fills all three, and no code is added.
     */
    private static void reportLoginApm(long startElapsed, long finishElapsed, Bundle apmBundle, boolean success, long beginElapsed, long costTime, String loginTypeCode) {
        ApmReporter report = ApmReporter.getInstance();
        if (beginElapsed > 0) {
            report.startData(ApmDataEnum.APM_LOGIN, startElapsed);
            report.updateTimes(ApmDataEnum.APM_LOGIN, beginElapsed);
            report.recordRaw(ApmDataEnum.APM_LOGIN, costTime);
            ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_LOGIN, "", loginTypeCode);
        } else {
            report.startData(ApmDataEnum.APM_LOGIN, startElapsed);
            report.updateTimes(ApmDataEnum.APM_LOGIN, startElapsed);
            report.recordRaw(ApmDataEnum.APM_LOGIN, startElapsed);
        }
        report.reportFlag(ApmDataEnum.APM_LOGIN, success);
        report.reportBundle(ApmDataEnum.APM_LOGIN, apmBundle);
        report.endData(ApmDataEnum.APM_LOGIN, finishElapsed);
    }

    public void setSource(String source) {
        this.sourceTag = source;
    }

    public AccountProfile getVerifyCodeInfo() {
        return this.verifyCodeInfo;
    }

    public void setVerifyCodeInfo(AccountProfile verifyCodeInfo) {
        this.verifyCodeInfo = verifyCodeInfo;
    }

    // 获取登录链接
    public String[] getLoginUrls() {
        // Each type reads its URL list from config, with the shown default when the value is
        // unset. The first entry is also the URL logged in failure statistics. Types other than 1
        // to 4 give null.
        if (this.loginType == 1) {
            return NetworkUrls.getUrl(ListenConfigKeys.listenUsermoduleLoginByPwdV9, "https://login.user.music.example/v9/login_by_pwd");
        } else if (this.loginType == 2) {
            return NetworkUrls.getUrl(ListenConfigKeys.listenUsermoduleLoginByTokenV5, "https://login.user.music.example/v5/login_by_token");
        } else if (this.loginType == 3) {
            return NetworkUrls.getUrl(ListenConfigKeys.listenUsermoduleLoginByOpenplatV6, "https://login.user.music.example/v6/login_by_openplat");
        } else if (this.loginType == 4) {
            // Type 4 uses the mobile URL only for a one-key login set through extraEntity; a plain
            // code login uses the verify-code URL.
            if (this.extraEntity == null || !this.extraEntity.isOneKeyLogin()) {
                return NetworkUrls.getUrl(ListenConfigKeys.listenUsermoduleLoginByVerifycodeV7, "https://login.user.music.example/v7/login_by_verifycode");
            } else {
                return NetworkUrls.getUrl(ListenConfigKeys.listenUsermoduleLoginByMobileV4, "https://login.user.music.example/v4/login_by_mobile");
            }
        } else {
            return null;
        }
    }

    /**
     * Step 2: the user's points are turned into a grade through getWaitHint. AccountRefreshEvent
     * is posted whether or not the fetch worked.
     */
    private void fetchUserVipInfo(long userId) {
        UserPoints result = new UserPointsFetcher().fetchUserPoints(this.context, userId);
        if (result == null || result.getStatus() != 1) {
            setFailure(2, result != null ? result.getErrorCode() : 0);
        } else {
            UserVipHelper.setHifiGrade(getWaitHint(result.getPoints()));
            EventBus.getDefault().post(new GradeChangedEvent());
        }
        EventBus.getDefault().post(new AccountRefreshEvent());
    }

    /**
     * Step 3: on status 1 the login-times data is copied into UserVipHelper and announced; any
     * other result records a failure and posts nothing.
     */
    private void fetchLoginTimesInfo() {
        UserInfo2 requestLoginTimes = new LoginTimesRequester().requestLoginTimes(this.context);
        if (requestLoginTimes == null || requestLoginTimes.getStatus() != 1) {
            setFailure(3, requestLoginTimes != null ? requestLoginTimes.getErrorCode() : 0);
        } else {
            UserVipHelper.setShowLoginTimes(requestLoginTimes.isShowLoginTimes());
            // The first login time is stored only when the server says to show login times and
            // supplies a time. The last login time is parsed and stored regardless.
            if (requestLoginTimes.isShowLoginTimes() && !TextUtils.isEmpty(requestLoginTimes.getFirstLoginTime())) {
                long safe = DateFormatUtils.parseTime(requestLoginTimes.getFirstLoginTime());
                if (DebugLog.isEnabled()) {
                    DebugLog.logD("UserLogin", "ViperGetLoginTimesInfo===" + safe);
                }
                UserVipHelper.setFirstLoginTime(safe);
            }
            UserVipHelper.setLastLoginTime(DateFormatUtils.parseTime(requestLoginTimes.getLastLoginTime()));
            UserVipHelper.setLoginTimesInfo(requestLoginTimes.getLoginTimesInfo());
            EventBus.getDefault().post(new AccountChangedEvent(1, requestLoginTimes));
            // The retain coupon ("retain_coupon": have_coupon, expire_time) goes to the main page.
            if (requestLoginTimes.getRetainCoupon() != null) {
                CouponInfo coupon = new CouponInfo();
                coupon.setExpireTime(requestLoginTimes.getRetainCoupon().getExpireDate());
                coupon.setAvailable(requestLoginTimes.getRetainCoupon().isVip());
                UserInfoEvent.UserInfo info = new UserInfoEvent.UserInfo();
                info.setCouponInfo(coupon);
                EventBus.getDefault().post(new UserInfoEvent(1, info));
            }
        }
    }

    /**
     * Resets the success flag and opens the APM model for this id. It runs on each success, so a
     * failure from an earlier login does not carry over.
     */
    private void initApm() {
        this.apmSuccess = true;
        this.apmId = "44030";
        ApmModel.create().begin(this.apmId);
    }

    private void reportApm() {
        if (this.apmId != null) {
            LoginApmRecord record = new LoginApmRecord(this.apmId);
            record.setSuccess(this.apmSuccess);
            record.setTotalTime("" + this.totalTime);
            // 各步骤耗时，格式 "序号:耗时;..."
            record.setStepTimes(new StringBuilder("0:").append(this.viperCost).append(";").append(1).append(":").append(this.vipInfoCost).append(";").append(2).append(":").append(this.userInfoCost).append(";").append(3).append(":").append(this.loginTimesCost).toString());
            if (!this.apmSuccess) {
                record.setFailType("" + this.failType);
                record.setErrorCode("" + this.failCode);
            }
            record.report();
        }
    }

    /**
     * type numbers the step: 0 login info, 1 VIP info, 2 user points, 3 login times.
     */
    private void setFailure(int type, int code) {
        this.apmSuccess = false;
        this.failCode = code;
        this.failType = type;
    }

    /**
     * Splits wait into ranges: below 1000, 1000 to 11999, 12000 to 49999, 50000 to 299999, and
     * 300000 or more. The last range is caught by the test on 50000 and 300000, because smaller
     * values have already returned.
     */
    public static String getWaitHint(long wait) {
        if (wait < 1000) {
            return "";
        }
        if (wait >= 1000 && wait < 12000) {
            return "";
        }
        if (wait >= 12000 && wait < 50000) {
            return "";
        }
        if (wait < 50000 || wait >= 300000) {
            return "";
        }
        return "";
    }
}
