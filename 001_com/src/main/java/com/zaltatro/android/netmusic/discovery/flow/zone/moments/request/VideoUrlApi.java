/*
 * Requests playback URLs for an uploaded video file with a signed GET. fetchUploadUrl gathers
 * platform, version, bucket, filename and a seconds timestamp into a Hashtable and signs them with
 * SecureSignShareUtils.signCombined. It then attaches the table to a VideoUrlRequest and runs it
 * with a VideoUrlCallback. The callback captures both the body and the NetTaskInfo handed to it,
 * and both end up in the returned PlayUrlResult. Request failures are swallowed.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.request;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.response.PlayUrlResult;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取playurl
 */
public class VideoUrlApi {

    /**
     * Key passed to signCombined together with the parameters.
     */
    private final String signKey = "SIGN_KEY_PLACEHOLDER";

    public PlayUrlResult fetchUploadUrl(String filename) {
        PlayUrlResult result = new PlayUrlResult();
        VideoUrlRequest request = new VideoUrlRequest();
        ResponseCallback callback = new VideoUrlCallback();

        // filename must not be null. Hashtable rejects null values, and these puts run outside the
        // try, so a null would throw to the caller.
        Hashtable<String, Object> params = new Hashtable<>(5);
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        params.put("bucket", "vmobile");
        params.put("filename", filename);
        params.put("_t", System.currentTimeMillis() / 1000);

        // Signed before sign is added, so the signature covers only the five fields above.
        String sign = SecureSignShareUtils.signCombined(signKey, params, null, null);
        params.put("sign", sign);
        request.setParams(params);
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            if (DebugLog.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
        // Set even when the request failed. The cast holds because callback was created as a
        // VideoUrlCallback. traceInfo is null if setNetTaskInfo was never called.
        result.traceInfo = ((VideoUrlCallback) callback).netRecord;
        return result;
    }

    public class VideoUrlCallback extends ApmListener<PlayUrlResult> {
        /**
         * NetTaskInfo received through setNetTaskInfo and read by fetchUploadUrl after the
         * request.
         */
        NetTaskInfo netRecord;
        private String body;

        @Override
        public void setNetTaskInfo(NetTaskInfo netRecord) {
            this.netRecord = netRecord;
        }

        @Override
        public void setContent(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                body = new String(bytes);
            }
        }

        /**
         * Uses optInt, so a missing status or errcode gives 0 instead of throwing; the error code
         * key here is errcode. URLs are read only for status 1, and optString yields an empty
         * string for a missing url or backup_url.
         */
        @Override
        public void getResponseData(PlayUrlResult response) {
            try {
                JSONObject objectResponse = new JSONObject(body);
                response.status = objectResponse.optInt("status");
                response.errorCode
                        = objectResponse.optInt("errcode");
                if (response.status == 1) {
                    JSONObject data = objectResponse.optJSONObject("data");
                    if (data != null) {
                        response.playUrl = data.optString("url");
                        response.backupUrl = data.optString("backup_url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.xmlChecker;
        }

        @Override
        public void onResponseHeaders(int i, String responseContent, int responseCode, org.apache.http.Header[] headers) {

        }

        @Override
        public void onResponseBody(int i, String responseContent, int responseCode, byte[] data) {

        }

    }

    public class VideoUrlRequest extends ProtocolRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UTILMODULE_BSS_GET_URL;
        }

        /**
         * A GET carries no body; the parameters are the ones set through setParams in
         * fetchUploadUrl.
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
            return "FlowMoment";
        }
    }

}
