/*
 * Queries an update server for a ROM or app package and turns its JSON reply into an UpdateResult.
 * Each fetch method builds an UpdateRequest with device parameters and sends it through
 * RequestExecutor2 with a fresh UpdateResponseHandler. It then calls the handler's getResponseData
 * on a new result. The handler keeps the body that setContent received as UTF-8 text, and
 * getResponseData parses that text, so a result is filled only if setContent ran before the
 * request call returned.
 */
package com.zaltatro.hw.biz.update;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 描述：系统更新Api
 */
public class UpdateApi {
    /**
     * Used to read resource strings and the app version code for the request parameters.
     */
    private Context context;
    public UpdateApi(Context context) {
        this.context = context;
    }

    /**
     * Request 类
     */
    public class UpdateRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenHifiUrlFwmanager;
        }

        /**
         * No body is sent; the request carries its data only through the parameters given to
         * setParams.
         */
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
            return "UpdateProtocol";
        }
    }

    /**
     * Response 类
     */
    public class UpdateResponseHandler implements ResponseCallback<UpdateResult> {

        /**
         * Holds the UTF-8 text of the last non-empty body passed to setContent. It stays null when
         * no body arrived, which makes getResponseData leave the result untouched.
         */
        private String responseBody;

        /**
         * The header and raw-body callbacks are ignored; only the bytes passed to setContent are
         * kept.
         */
        @Override
        public void onResponseHeaders(int responseCode, String responseDesc, int dataLength,
                      Header[] headers) {

        }

        @Override
        public void onResponseBody(int responseCode, String responseDesc, int dataLength,
                      byte[] bodyData) {

        }

        @Override
        public void setContent(byte[] bodyData) {
            // Null or empty bodies leave responseBody as it was. UTF-8 is a charset every Java
            // platform must support, so the catch is not reached in practice.
            if (bodyData != null && bodyData.length > 0) {
                try {
                    responseBody = new String(bodyData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        @Override
        public void getResponseData(UpdateResult result) {

            final String methodTag = "UpdateProtocol";

            // Does nothing on a null result or a missing body. In that case a fresh result keeps
            // its defaults: success false and resultCode 0, which equals STATUS_FAILED.
            if (result != null && !TextUtils.isEmpty(responseBody)) {

                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(responseBody);
                    DebugLog.log(methodTag, "jsonObj:" + jsonObj);
                    final String status = jsonObj.getString("status");
                    if (status == null) {
                        return;
                    }
                    // success only means a reply was parsed; whether the server accepted the
                    // request is recorded in resultCode, which is set next.
                    result.setSuccess(true);
                    // On status 1, error_code is read. When a non-null data object is present, its
                    // fields are read with opt* calls, so a missing field gives "" or 0 instead of
                    // throwing.
                    if (UpdateResult.STATUS_SUCCESS == jsonObj.getInt("status")) {
                        result.setResultCode(UpdateResult.STATUS_SUCCESS);
                        result.setErrorCode(jsonObj.getInt("error_code"));
                        if (!jsonObj.isNull("data")) {
                            JSONObject iObj = jsonObj.getJSONObject("data");

                            try {
                                result.setDownloadUrl(iObj.optString("rew_url"));
                                result.setMd5(iObj.optString("version"));//版本号
                                result.setFileSize(iObj.optLong("file_size"));//文件大小
                                result.setVersion(iObj.optString("md5"));//md5
                                // desc is read from the top-level object, not from data.
                                result.setDesc(jsonObj.optString("desc"));//升级提示文案
                                result.setStrategy(iObj.optString("strategy"));//升级策略
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // Any other status still counts as a parsed reply: success stays true, and
                        // only the failure code and error_code are stored.
                        result.setResultCode(UpdateResult.STATUS_FAILED);
                        result.setErrorCode(jsonObj.getInt("error_code"));
                    }

                } catch (Exception e) {
                    // Malformed JSON, a missing status or error_code, or a data value that is not
                    // an object all end up here and mark the result failed. Fields set before the
                    // throw keep their values.
                    DebugLog.logError(methodTag, "获取更新失败!");
                    result.setSuccess(false);
                    result.setResultCode(UpdateResult.STATUS_FAILED);
                    e.printStackTrace();
                }
            }

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

    }

    /**
     * Builds the ROM update query from the getprop serial, the hardware version and the parsed
     * software version. getSwVersion runs outside the try, so a NumberFormatException from it
     * reaches the caller.
     */
    public UpdateResult fetchRomUpdate() {
        UpdateRequest updateRequest = new UpdateRequest();
        UpdateResponseHandler updateResponseHandler = new UpdateResponseHandler();
        UpdateResult updateResult = new UpdateResult();
        final String hwSeries   = HifiDeviceInfo.getRomSerial();
        final String hwVersion  = HifiDeviceInfo.getHwVersion(context);
        final float  swVertion  = HifiDeviceInfo.getSwVersion(context);
        // Hashtable throws NullPointerException on a null value. The serial is never null, because
        // runCommand replaces a null line with "UNKNOWN".
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("ct", "DownRes");
        params.put("ac", "dwurl");
        params.put("hw_series", hwSeries);
        params.put("hw_ver", hwVersion);
        params.put("sw_ver", swVertion);
        updateRequest.setParams(params);

        RequestExecutor2 requestExecutor = RequestExecutor2.create();
        try {
            DebugLog.log("UpdateProtocol", "Rom更新请求：" + updateRequest.getParams());
            // Any exception from the request is swallowed and parsing still runs, so callers check
            // isSuccess and getResultCode rather than catching.
            requestExecutor.request(updateRequest, updateResponseHandler);
        } catch (Exception e) {
        }
        // Parses whatever body setContent stored by the time request returned. If nothing was
        // stored, the new result keeps its failure defaults.
        updateResponseHandler.getResponseData(updateResult);

        return updateResult;
    }
    /**
     * Same flow as fetchRomUpdate, except that hw_series comes from a string resource, sw_ver is
     * the integer app version code, and the value of DisplayUtils.getMacAddress(true) is sent as
     * mac.
     */
    public UpdateResult fetchAppUpdate() {
        UpdateRequest updateRequest = new UpdateRequest();
        UpdateResponseHandler updateResponseHandler = new UpdateResponseHandler();
        UpdateResult updateResult = new UpdateResult();

        final String hwSeries   = HifiDeviceInfo.getHwSeries(context);
        final String hwVersion  = HifiDeviceInfo.getHwVersion(context);
        final int  versionCode = HifiDeviceInfo.getVersionCode(context);
        final String macAddr = DisplayUtils.getMacAddress(true);

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("ct", "DownRes");
        params.put("ac", "dwurl");
        params.put("hw_series", hwSeries);
        params.put("hw_ver", hwVersion);
        params.put("sw_ver", versionCode);
        params.put("mac", macAddr);
        updateRequest.setParams(params);

        RequestExecutor2 requestExecutor = RequestExecutor2.create();
        try {
            DebugLog.log("UpdateProtocol", "App更新请求：" + updateRequest.getParams());
            requestExecutor.request(updateRequest, updateResponseHandler);
        } catch (Exception e) {
        }
        updateResponseHandler.getResponseData(updateResult);

        return updateResult;
    }

}
