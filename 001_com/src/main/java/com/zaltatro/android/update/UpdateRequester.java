/*
 * Builds and sends the version-check request and turns the reply into an UpdateInfo. fetchUpdate
 * collects device, app, user and network values into a parameter table, then reads the JSON body
 * produced by UpdateProtocol. It signs the parameters together with that body and runs the request
 * through RequestExecutor2, with UpdateResponseParser as the callback. The parser keeps the raw
 * reply text, and fetchUpdate then has it fill a fresh UpdateInfo. The whole call blocks its
 * thread, which is why UpdateManager2 runs it on an IO scheduler.
 */
package com.zaltatro.android.update;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.NetworkUrls;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.config.SafeConfigHolder;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequester {

    final private Context context;

    public UpdateRequester(Context context) {
        this.context = context;
    }

    public UpdateInfo fetchUpdate(boolean force) {
        UpdateProtocol updateProtocol = new UpdateProtocol();
        UpdateResponseParser parser = new UpdateResponseParser();
        UpdateInfo response = new UpdateInfo();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // force selects type 1, otherwise type 2. UpdateManager2 passes false.
        params.put("type", force ? 1 : 2);

        params.put("plat", UpdateManager.getChannelId());
        params.put("version", DisplayUtils.getVersionCode(context));
        params.put("channel", DisplayUtils.getChannelId(context));

        String strModel = DisplayUtils.getModel();
        boolean removeCompactFlag = SafeConfigHolder.getSafeConfig().isFlagAbsent("UPDATE_MODEL_REMOVE_COMPACT");
        // When the safe-config flag is absent, the raw model string is sent. Otherwise the
        // formatted model is sent.
        if(removeCompactFlag){
            params.put("model", strModel);
        }else{
            params.put("model", DisplayUtils.formatModel(strModel));
        }
        // The screen size array is read twice, and its first and second elements are joined with
        // x, so 1080 and 2340 give 1080x2340.
        params.put("screen", DisplayUtils.getScreenSize(context)[0]+"x"+DisplayUtils.getScreenSize(context)[1]);
        params.put("osver", DisplayUtils.getOsVersion());
        String operator = DisplayUtils.getOperator(context);
        // An empty operator code is replaced by the placeholder 00000, so the field is never sent
        // blank.
        params.put("operator", TextUtils.isEmpty(operator) ? "00000" : operator);
        params.put("biztype", UnicomProxyHelper.isUnicomProxyOn() ? 1 : 0);
        params.put("viptype", getVipType());
        params.put("apilevel", DisplayUtils.getApiLevel());
        if(DebugLog.isDebug){
            DebugLog.log("MiracleUpdateResponse", "viptype:" + getVipType());
        }

        // The loading flags from CommonSettingPrefs are sent as usertype.
        int userType = CommonSettingPrefs.getInstance().getLoadingFlags();
        params.put("nettype", DisplayUtils.getNetworkType(KGCommonApplication.getContext()));
        params.put("usertype", userType);

        if(DebugLog.isDebug){
            DebugLog.log("MiracleUpdateResponse", "userType:" + userType);
        }

        params.put("uid", CommonSettingPrefs.getInstance().getUserId());
        params.put("gitversion", DeviceInfoUtils.getGitVersion());
        params.put("ori_gitversion", DeviceInfoUtils.getGitVersion());
        //传给服务端单位是秒：秒
        params.put("int_time", SettingPreferences.getInstance().getInstallDate()/1000L);
        // Both stored dates are in milliseconds and are cut to whole seconds by integer division,
        // so 90,500 ms becomes 90.
        params.put("pop_time", SettingPreferences.getInstance().getDialogUpdatePopDate()/1000L);
        //是否支持arm64
        params.put("arm64", isArm64() ? "1" : "0");

        // Stays empty when getPostRequestEntity returns null or cannot be read. The signature is then
        // computed over an empty body.
        String body = "";
        HttpEntity entity = updateProtocol.getPostRequestEntity();
        if (entity != null){
            try {
                // Decoded as UTF-8, the same encoding the entity declares.
                body = EntityUtils.toString(entity, "utf-8");
            } catch (IOException e) {
                DebugLog.logException(e);
            }
        }

        // clienttime goes out as a string of seconds, while int_time and pop_time are numeric
        // values.
        params.put("clienttime", String.valueOf((System.currentTimeMillis()/1000L)));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        params.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDate());
        params.put("clientver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        params.put("appid", ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid));
        // Must come after every parameter meant to be signed, and uses the body built above.
        // getPostRequestEntity yields the same JSON on each call, so a rebuilt body matches the signed one.
        params.put("signature", NetworkUrls.sign(DisplayUtils.getSignKey(), params, body));
        params.put("model", DisplayUtils.formatModel(strModel));
        updateProtocol.setParams(params);

        RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
        try {
            // Any exception thrown by the request is printed and swallowed. The parser then fills
            // the response from whatever body it received, so with no body the result keeps its
            // defaults and success stays false.
            requestExecutor2.request(updateProtocol, (ResponseCallback<UpdateInfo>) parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        parser.getResponseData(response);
        return response;
    }

    /**
     * 是否64位
     */
    private boolean isArm64() {
        String arr[] = null;
        // From API 21 the full supported ABI list is checked. Older versions only offer the
        // primary and secondary ABI fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            arr = Build.SUPPORTED_ABIS;
        } else {
            arr = new String[]{
                    Build.CPU_ABI,
                    Build.CPU_ABI2
            };
        }

        // Replaces a null array with an empty one so the loop below has an array to iterate.
        if (arr == null) {
            arr = new String[0];
        }
        for (int i = 0, length = arr.length; i < length; i++) {
            String cpuAb = arr[i];
            // Only an exact arm64-v8a entry counts. Other 64-bit ABIs return false.
            if ("arm64-v8a".equals(cpuAb)) {
                return true;
            }
        }
        return false;
    }

    // maps the VIP level to the "viptype" request value
    private int getVipType() {
        int vipType;
        // Level 0 maps to 1, levels 1 to 4 map to 2, and any other level, including negative ones,
        // maps to 0. For example, level 3 sends viptype 2.
        switch (UserVipHelper.getVipLevel()) {
            case 0:
                vipType = 1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                vipType = 2;
                break;
            default:
                vipType = 0;
        }
        return vipType;
    }

    /**
     * Describes the POST request. When building succeeds, its body is a JSON object holding an
     * empty user_tags array. fetchUpdate signs this same body, so changing it changes the
     * signature input too.
     */
    public static class UpdateProtocol extends ProtocolRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            StringEntity stringEntity = null;
            try {
                try {
                    JSONObject json = new JSONObject();
                    json.putOpt("user_tags", new JSONArray());
                    stringEntity = new StringEntity(json.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // If the entity cannot be created, null is returned and fetchUpdate signs an
                    // empty body.
                    return stringEntity;
                }
                stringEntity.setContentEncoding("UTF-8");
                stringEntity.setContentType("application/json");
            } catch (JSONException | NoClassDefFoundError e) {
                e.printStackTrace();
            }
            return stringEntity;
        }

        @Override
        public String getUrl() {
            return "https://gateway.example/update.mobile/v2/version/check";
        }

        @Override
        public String getRequestModuleName() {
            return "MiracleUpdateProtocol";
        }

        @Override
        public ConfigKey getConfigKey() {
            return UpdateConfigKeys.CHECK_URL_V2;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    /**
     * Serves as both the response handler and the callback: setContent stores the reply text, and
     * getResponseData later parses it into a caller-supplied UpdateInfo. It accepts every header
     * set, content type and status code, so all filtering rests on the JSON status field.
     */
    public static class UpdateResponseParser implements BaseRequestClient.ResponseHandler, ResponseCallback<UpdateInfo> {
        private String strJson;

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void setContent(byte[] data) {
            // Null or empty data leaves strJson unchanged. A fresh parser that gets no body keeps
            // null, and getResponseData then returns without touching info.
            if (data != null && data.length > 0) {
                try {
                    strJson = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        @Override
        public void getResponseData(UpdateInfo info) {

            if (info == null) {
                return;
            }
            // With no stored reply, info keeps its defaults, including success false.
            if (TextUtils.isEmpty(strJson)) {
                return;
            }

            JSONObject json;
            try {
                json = new JSONObject(strJson);
                if (json.getString("status") == null) {
                    return;
                }
                // Status 1 with a data object fills the full record. A status-1 reply whose data
                // is null or missing is marked status 2, which UpdateManager2 ignores.
                if (1 == json.getInt("status")) {
                    if (!json.isNull("data")) {
                        info.setSuccess(true);
                        info.setStatus(1);
                        info.setErrcode(json.getInt("errcode"));
                        info.setError(json.getString("error"));
                        JSONObject data = json.getJSONObject("data");
                        // isforce, content, partner and isgray are read with getters that throw
                        // when the key is missing, which sends the whole parse to the catch block.
                        // The remaining fields use opt calls with defaults.
                        info.setForceUpdate(data.getInt("isforce"));
                        info.setVersion(data.optInt("version", 0));
                        info.setContent(data.getString("content"));
                        info.setPartner(data.getString("partner"));
                        info.setGray(data.getInt("isgray") == 1);

                        info.setAlertMode(data.optInt("alert_mode"));
                        info.setTitle(data.optString("title"));
                        info.setToastTitle(data.optString("toast_title"));
                        info.setUrl(data.optString("url", ""));

                        info.setApkHash(data.optString("hash", ""));
                        try  {
                            info.setPopPageId(data.optInt("pop_page_id", 0));
                        } catch(Exception e) {
                            info.setPopPageId(0);
                        }
                        try {
                            info.setPopIntervalMode(data.optInt("pop_interval_mode", 1));
                        } catch (Exception ex) {
                            info.setPopIntervalMode(1);
                        }

                        info.setAlertDay(data.optInt("alert_day", -1));

                        info.setInterval(data.optInt("interval", 0));

                    } else {
                        info.setSuccess(true);
                        info.setStatus(2);
                    }

                } else { // 错误的
                    // Any other status, for example 0, still sets success true, but with status 0
                    // and the server error code and text.
                    info.setSuccess(true);
                    info.setStatus(0);
                    info.setErrcode(json.getInt("errcode"));
                    info.setError(json.getString("error"));
                }

            } catch (Exception e) {
                // A malformed reply, a missing required key or a non-numeric status resets success
                // to false and status to 0. Fields set before the failure keep their values.
                info.setSuccess(false);
                info.setStatus(0);
                DebugLog.logException(e);
            }
        }

        @Override
        public boolean checkHeaders(Header[] headers) {

            return true;
        }

        @Override
        public boolean checkResponse(String contentType) {

            return true;
        }

        @Override
        public boolean checkStatusCode(int statusCode) {

            return true;
        }

        @Override
        public void onResponseHeaders(int statusCode, String statusLine, int level,
                                   Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String statusLine, int level,
                                 byte[] data) {
        }

    }
}
