/*
 * Fetches the VIP membership details for a given user id and returns them as a ViperUserDataInfo,
 * or null on failure. fetchViperVipInfo first stores the id in a field, because the
 * ViperVipInfoRequest constructor reads it while building the GET parameters. It registers a
 * response listener that keeps the last response string, runs the request, and has
 * ViperVipInfoCallback parse the body. The callback throws NullPointerException for an empty or
 * malformed reply, which the fetch turns into a null result. A non-zero error code fills
 * errorInfo, and each parsed reply is also saved to settings.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.entity.ViperUserDataInfo;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ViperVipInfoFetcher {
    /**
     * Set only when a parsed reply has a non-zero error code, and never cleared, so a later
     * successful call leaves the earlier value.
     */
    public NetTaskInfo errorInfo;
    public ViperUserDataInfo fetchViperVipInfo(long kugouId, int apmActionKey) {
        // Must come before new ViperVipInfoRequest, whose constructor reads this field.
        this.kugouId = kugouId;

        ViperUserDataInfo userDataInfo = ViperUserDataInfo.newInstance();
        ViperVipInfoRequest request = new ViperVipInfoRequest();
        ViperVipInfoCallback callback = new ViperVipInfoCallback();

        // Keeps the last string passed to setValue or updateValue and returns it from getResponse
        // whatever the ip; requested URLs are ignored.
        BaseRequestClient.ResponseListener l = new BaseRequestClient.ResponseListener() {
            String respStr4Apm = null;
            @Override
            public void setValue(String source) {
                respStr4Apm = source;
            }
            @Override
            public void updateValue(String source) {
                respStr4Apm = source;
            }
            @Override
            public String getResponse(String ip) {
                return respStr4Apm;
            }
            @Override
            public void onRequestUrl(String url, boolean isHit) {
            }
        };
        try {
            RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
            requestExecutor2.setListener(l);
            requestExecutor2.request(request, callback);

            // An apmActionKey of 0 means no key is passed to the executor.
            if (apmActionKey != 0) {
                requestExecutor2.setApmActionKey(apmActionKey);
            }

            // Any exception from the request or the parse, including the callback's
            // NullPointerException, makes the result null.
            callback.getResponseData(userDataInfo);
        } catch (Exception e) {
            userDataInfo = null;
        }

        // The numeric error code is passed on as a string. Example: error_code 1 becomes "1".
        if (userDataInfo != null && userDataInfo.getErrorCode() != 0){
            errorInfo = AccountErrorUtil.createErrorInfo(userDataInfo.getErrorCode() + "",1);
        }
        return userDataInfo;
    }



    class ViperVipInfoRequest extends ProtocolRequest {
        private ViperVipInfoRequest() {
            int appid = 0;
            try {
                String one = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
                // Integer.parseInt throws before params is assigned, so a non-numeric appid leaves
                // params unset by this constructor.
                appid = Integer.parseInt(one);

                params = new Hashtable<String, Object>();
                params.put("clienttoken", UserVipHelper.getTokenOrCloud());
                // 通行证appid
                params.put("clientappid", appid);
                params.put("kugouid", kugouId);

                // getResponseData parses responseBody directly as JSON and does not strip a
                // wrapper.
                params.put("callback", "non_callback");
                String __p = RequestBodyEncoder.encode(params);

                if (DebugLog.isDebug)
                    DebugLog.log("GetViperVIPInfoProtocol", __p);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenHifiMemberVipuser;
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
            return "User";
        }
    }

    class ViperVipInfoCallback implements ResponseCallback<ViperUserDataInfo> {
        private String responseBody;

        @Override
        public void setContent(byte[] responses) {
            try {
                responseBody = new String(responses, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType(){
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }

        @Override
        public void getResponseData(ViperUserDataInfo info) {

            if (DebugLog.isLogEnabled())
                DebugLog.log("GetViperVIPInfoProtocol", "GetViperVIPInfoProtocol respStr:" + responseBody);

            // These failures are signalled by throwing, and the caller's catch turns them into a
            // null result.
            if (info == null
                    || TextUtils.isEmpty(responseBody)) {
                throw new NullPointerException("Viper VIP resp is Empty");
            }

            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (DebugLog.isLogEnabled())
                    DebugLog.log("GetViperVIPInfoProtocol", "GetViperVIPInfoProtocol Response:" + jsonObject.toString());

                info.setErrorCode(jsonObject.optInt("error_code"));

                // error_code 0 reads the membership fields from "data"; a missing "data" becomes
                // "", which fails JSON parsing and throws below. error_code 1 keeps error_msg, and
                // other codes store only the code.
                if (jsonObject.optInt("error_code") == 0) {
                    String data = jsonObject.optString("data");
                    JSONObject dataObject = new JSONObject(data);
                    info.setIsNew(dataObject.optInt("new"));
                    info.setIsVip(dataObject.optInt("is_vip"));
                    info.setBeginTime(dataObject.optString("begin_time"));
                    info.setEndTime(dataObject.optString("end_time"));
                    info.setSigned(dataObject.optString("signed"));
                    info.setTipSigned(dataObject.optString("tip_signed"));

                    info.setHadWelfare(dataObject.optInt("had_welfare"));
                    info.setPriceWelfare(dataObject.optInt("price_welfare"));

                } else if (jsonObject.optInt("error_code") == 1) {
                    info.setErrorMsg(jsonObject.optString("error_msg"));
                }
                // The raw reply is kept on the result and under "vip_info_json" in settings for
                // every reply that parses, error codes included.
                info.setResponseJson(responseBody);
                CommonSettingPrefs.getInstance().putString("vip_info_json",responseBody);
            } catch (JSONException e) {
                // JSON errors are rethrown as NullPointerException with the parser message
                // appended.
                throw new NullPointerException("Viper VIP resp json format Incorrect:" + e.getMessage());
            }
        }

        @Override
        public void onResponseBody(int arg0, String arg1, int arg2, byte[] arg3) {

        }

        @Override
        public void onResponseHeaders(int arg0, String arg1, int arg2, Header[] arg3) {

        }


    }

    /**
     * Written by fetchViperVipInfo and read by the ViperVipInfoRequest constructor for the
     * request's id parameter.
     */
    private long kugouId;
}
