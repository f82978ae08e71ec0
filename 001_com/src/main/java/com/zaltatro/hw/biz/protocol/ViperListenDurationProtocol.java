/*
 * Requests the logged-in user's listening duration with a GET call and copies it into a
 * ViperListenDurationModel. fetchListenDuration builds a request whose parameters carry the
 * configured app id, the user's id and token, the client version, the current time in seconds and
 * a hash over these values. It runs the request through RequestExecutor2 and then lets the
 * response parser fill the model from the returned JSON. A static field keeps the model from the
 * latest call whose execute step did not throw, for getCachedModel. Every fetch returns a newly
 * created model, even when the request or parsing fails.
 */
package com.zaltatro.hw.biz.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.ui.model.ViperListenDurationModel;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * HIFI 听歌时长 协议
 *
 */
public class ViperListenDurationProtocol {
    /** The result of the last request that reached the server; null until one has. */
    private static volatile ViperListenDurationModel cachedModel;

    /**
     * Returns what the last completed fetch stored, or null before any fetch has got past execute.
     * The field is volatile, so a read on another thread sees the latest assignment.
     */
    public static ViperListenDurationModel getCachedModel() {
        return cachedModel;
    }

    public static ViperListenDurationModel fetchListenDuration() {
        return fetchListenDuration("", "");
    }

    /**
     * execute returns before the response is parsed, so the whole call completes on the caller's
     * thread before the model is returned.
     */
    public static ViperListenDurationModel fetchListenDuration(String begin, String end) {
        ViperListenDurationModel viperListenDurationModel = new ViperListenDurationModel();
        ViperListenDurationRequest request = new ViperListenDurationRequest(begin, end);
        ViperListenDurationResponse response = new ViperListenDurationResponse();
        try {
            // If execute throws, parsing and caching are skipped and the exception is only logged.
            // The caller still gets the fresh model, and cachedModel keeps its previous value.
            RequestExecutor2.create().execute(request, response);
            // 最后把数据交给自定义的RequestCallback处理
            response.getResponseData(viperListenDurationModel);
            // getResponseData catches its own JSON errors, so a malformed body still replaces the
            // cache with a model that received no duration.
            cachedModel = viperListenDurationModel;
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return viperListenDurationModel;
    }

    /**
     * Fills the inherited params table in its constructor. The overrides below mark it as a GET
     * request with no body.
     */
    static class ViperListenDurationRequest extends ProtocolRequest {

        private ViperListenDurationRequest(String begin, String end) {
            try {
                int appId = Integer.parseInt(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
                String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
                UserInfo userInfo = UserVipHelper.getLoginInfo();
                long userId = userInfo.userId;
                String token = userInfo.token;

                int clientVersion = DisplayUtils.getAppVersionCode(KGCommonApplication.getContext());
                // Seconds since the epoch as text, e.g. 5999 ms becomes "5". The same value is
                // hashed into key and sent as clienttime, so both must come from this one
                // variable.
                String clientTime = String.valueOf(System.currentTimeMillis() / 1000L);
                // The hash covers appid, appkey, client version and time, and appkey itself is not
                // put into params.
                String key = CodeUtils.buildHash(appId, appKey, clientVersion, clientTime);

                params = new Hashtable<String, Object>();
                params.put("appid", appId);
                params.put("clienttime", clientTime);
                params.put("clientver", clientVersion);
                params.put("key", key);
                params.put("userid", userId);
                params.put("token", token);
                // begin and end are optional and are added only when non-empty, so the no-argument
                // fetch sends neither.
                if (!TextUtils.isEmpty(begin)) {
                    params.put("begin", begin);
                }
                if (!TextUtils.isEmpty(end)) {
                    params.put("end", end);
                }

                String packageResult = RequestBodyEncoder.encode(params);

                if (DebugLog.DEBUG) {
                    DebugLog.log("ViperListenDurationProtocol", "ViperListenDurationRequestPackage:" + packageResult);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            // Names the config entry for this endpoint.
            return ListenConfigKeys.listenHifiListenDuration;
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
            return "ViperListenDuration";
        }
    }

    /**
     * Reads the inherited responseString and sets only the duration of the model passed in.
     */
    static class ViperListenDurationResponse extends AbsResponseCallback<ViperListenDurationModel> {
        @Override
        public void getResponseData(ViperListenDurationModel outDate) {
            String response = responseString;
            if (response != null) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.log("ViperListenDurationProtocol", "ViperListenDurationResponsePackage jsonObject:" + jsonObject);
                    }
                    // getInt throws when status is missing or not a number, and the catch below
                    // then leaves the model untouched.
                    int status = jsonObject.getInt("status");
                    // Status 1 copies data.duration, and optInt gives 0 when that value is absent
                    // or not a number. Status 0 only logs error_code and error_msg, and any other
                    // status changes nothing.
                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        outDate.setDuration(data.optInt("duration"));
                    } else if (status == 0) {
                        int errorCode = jsonObject.getInt("error_code");
                        String errorMsg = jsonObject.getString("error_msg");
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.log("ViperListenDurationProtocol", "errorCode:" + errorCode + " errorMsg:" + errorMsg);
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.printStackTrace(e);
                    }
                }
            }
        }
    }
}
