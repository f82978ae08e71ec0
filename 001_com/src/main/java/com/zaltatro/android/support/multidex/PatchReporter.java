/*
 * Sends a patch rollout report to a server and logs the reply. reportPatch fills a Hashtable with
 * the app id, version code, patch id, channel and patch key, and wraps it in a GET request whose
 * endpoint is tied to a config key. It runs the request through RequestExecutor2 with a callback
 * and then calls getResponseData on that callback. The callback keeps the raw body it receives
 * through setContent and parses it as JSON in onResponse. A single shared instance is handed out
 * by a double-checked lazy getter.
 */
package com.zaltatro.android.support.multidex;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocolCallback;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PatchReporter {

    protected PatchReporter() {
    }

    /**
     * volatile ensures that a thread seeing a non-null value in the unlocked check also sees a
     * fully constructed object.
     */
    private static volatile PatchReporter instance;

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static PatchReporter getInstance() {
        if (instance == null) {
            synchronized (PatchReporter.class) {
                if (instance == null) {
                    instance = new PatchReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 补丁灰度上报请求
     *
     * @param patchId  补丁id
     * @param patchKey 补丁key
     */
    public void reportPatch(int patchId, int patchKey) {
        // Hashtable throws NullPointerException on a null value, so a null from the version or
        // channel lookup fails here, before any request is built.
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("appid", "1");
        params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext())); //用户当前版本号
        params.put("patchid", patchId);  //补丁id
        params.put("channelID", DisplayUtils.getChannelId(KGCommonApplication.getContext())); //用户渠道号
        params.put("patch_key", patchKey); //补丁key
        PatchReportRequest request = new PatchReportRequest(params);
        ResponseCallback callback = new PatchReportCallback();
        RequestExecutor2 executor2 = RequestExecutor2.create();
        try {
            // Any exception from execute is caught and dropped, so reportPatch does not throw from
            // the network step and the line after it still runs.
            executor2.execute(request, callback);
        } catch (Exception e) {
        }
        callback.getResponseData(null);
    }


    private class PatchReportCallback extends BaseProtocolCallback<ResponseCallback> {
        /**
         * Filled by setContent; onResponse parses only when it is non-null, so a call with no body
         * logs nothing.
         */
        private byte[] responseBody = null;

        public PatchReportCallback() {
        }

        @Override
        public void setContent(byte[] bytes) {
            responseBody = bytes;
        }

        @Override
        public void onContentReceived(int code, String message, int subCode, byte[] bytes) {

        }

        @Override
        public void onHeadersReceived(int code, String message, int subCode, Header[] headers) {

        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return null;
        }

        /**
         * Example: {"status":0,"errcode":5,"error":"x"} logs the code and message, {"status":1}
         * logs success, a missing or null status returns early, and any other status is silent.
         * errcode and error are read only when DebugLog.enabled is set, so their absence throws
         * only with logging on; that exception and any JSON parse error end in the catch.
         */
        @Override
        public void onResponse(ResponseCallback responseCallback) {
            if (responseBody != null) {
                try {
                    // new String(byte[]) decodes with the platform default charset.
                    String result = new String(responseBody);
                    if (DebugLog.enabled) {
                        DebugLog.log("apppatch", "result " + result);
                    }
                    JSONObject object = new JSONObject(result);
                    if (object.isNull("status")) {
                        return;
                    }
                    int status = object.getInt("status");
                    if (status == 0) {//失败
                        if (DebugLog.enabled) {
                            DebugLog.log("apppatch", "错误码 " + object.getInt("errcode"));
                        }
                        if (DebugLog.enabled) {
                            DebugLog.log("apppatch", "错误信息 " + object.getString("error"));
                        }
                    } else if (status == 1) {//成功
                        if (DebugLog.enabled) {
                            DebugLog.log("apppatch", "补丁灰度上报成功");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * The parameters go out with a GET, so no POST entity is built; getConfigKey supplies the
     * hotfix report key, and getUrl returns null.
     */
    private class PatchReportRequest extends ProtocolRequest {

        public PatchReportRequest(Hashtable<String, Object> params) {
            setParams(params);
        }

        @Override
        public String getUrl() {
            return null;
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
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUtilmoduleUrlHotfixReport;
        }
    }
}
