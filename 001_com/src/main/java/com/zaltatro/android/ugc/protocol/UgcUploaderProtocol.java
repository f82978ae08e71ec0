package com.zaltatro.android.ugc.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Asks who uploaded a song (UGC), by its hash and mix id. The song info dialog shows its
 * uploader row only for status 1 and an uploaderId above 0.
 */
public class UgcUploaderProtocol {

    private final String hash;

    public UgcUploaderProtocol(String hash) {
        this.hash = hash;
    }

    /** Always returns a result; a failed request leaves status 0 and uploaderId 0. */
    public UploaderResult request(long mixId) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("hash", hash == null ? "" : hash);
        params.put("mixsongid", mixId);
        UploaderRequest request = new UploaderRequest();
        request.setParams(params);
        UploaderCallback callback = new UploaderCallback();
        UploaderResult result = new UploaderResult();
        try {
            RequestExecutor2.create().request(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class UploaderResult {
        public int status;
        public long uploaderId;
    }

    private static class UploaderRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.UGC_UPLOADER_URL;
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
            return "UgcUploader";
        }
    }

    private static class UploaderCallback extends AbsResponseCallback<UploaderResult> {
        @Override
        public void getResponseData(UploaderResult result) {
            if (result == null || TextUtils.isEmpty(responseString)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.status = json.optInt("status");
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result.uploaderId = data.optLong("userid");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
