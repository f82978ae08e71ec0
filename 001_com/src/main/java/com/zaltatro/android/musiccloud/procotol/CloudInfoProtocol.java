/*
 * Fetches the cloud library's quota and limits with one encrypted POST whose body carries the
 * locally stored list version, and turns the decrypted JSON reply into a CloudInfoResult.
 * fetchCloudInfo builds the request and hands the request's key and iv to a response handler. It
 * then runs the request through RequestExecutor2 and asks the handler to parse, so setContent must
 * have stored the decrypted text before getResponseData reads it. A successful reply with a data
 * object fills the result's CloudQuota and posts a CloudChangedEvent on the default EventBus.
 */
package com.zaltatro.android.musiccloud.procotol;

import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.android.musiccloud.bean.CloudChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudQuota;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudInfoProtocol {

    /**
     * Returned to the caller even on failure: status keeps its default 0 unless a reply was
     * parsed, and errorCode is written only when status is not 1.
     */
    public static class CloudInfoResult {
        public CloudQuota info = new CloudQuota();
        public int status;
        public int errorCode;
    }

    public CloudInfoResult fetchCloudInfo() {
        CloudInfoResult result = new CloudInfoResult();
        CloudInfoRequest request = new CloudInfoRequest();
        // The handler gets this request's key and iv, so the reply is decrypted with the same pair
        // the request reports for encrypting its body.
        CloudInfoResponseHandler handler = new CloudInfoResponseHandler(request.getEncryptKey(), request.getEncryptIv());
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.execute(request, (ResponseCallback) handler);
            // Runs only if execute returned normally; an exception from either call lands in the
            // catch below, and the caller gets the untouched result with status 0.
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private class CloudInfoResponseHandler extends ProtocolResponseHandler<CloudInfoResult> {
        private String responseText;

        public CloudInfoResponseHandler(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void onResponseBody(int sendtimes, String resHeader, int resBodySize, byte[] resBody) {
        }

        @Override
        public void onResponseHeaders(int sendTimes, String resHeader, int resBodySize, Header[] header) {
        }

        @Override
        public void setContent(byte[] resBody) {
            try {
                responseText = decrypt(resBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResponseData(CloudInfoResult t) {
            try {
                // Only JSONException is caught here; any other exception raised while parsing
                // reaches the catch in fetchCloudInfo, which also leaves status at 0.
                JSONObject json = new JSONObject(responseText);
                int status = json.optInt("status");
                int errorCode = json.optInt("error_code");
                // Any status other than 1 copies status and error_code and stops, so info keeps
                // its defaults; for example, a reply with status 2 and error_code 5 yields status
                // 2 and errorCode 5.
                if (status != 1) {
                    t.status = status;
                    t.errorCode = errorCode;
                    return;
                }
                t.status = status;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    int listVer = data.optInt("list_ver");
                    int listCount = data.optInt("list_count");
                    long availableSize = data.optLong("availble_size");
                    long maxSize = data.optLong("max_size");
                    long maxFileSize = data.optLong("max_file_size");
                    // used_size falls back to -1 when the key is absent, while every other missing
                    // field falls back to 0 through optInt and optLong.
                    long usedSize = data.optLong("used_size", -1L);
                    long minTimelen = data.optLong("min_time_len");
                    long maxTimelen = data.optLong("max_time_len");
                    t.info.setUsedSize(usedSize);
                    t.info.setVersion(listVer);
                    t.info.setSize(listCount);
                    t.info.setAvailable(availableSize);
                    t.info.setMax(maxSize);
                    t.info.setUploadLimit(maxFileSize);
                    t.info.setMaxDuration(maxTimelen);
                    t.info.setMinDuration(minTimelen);

                    // Posted only for a successful reply that has a data object, after every
                    // setter above has run.
                    EventBus.getDefault().post(new CloudChangedEvent());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                t.status = 0;
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }

    private class CloudInfoRequest extends ProtocolRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject json = new JSONObject();
                // The body is a one-key JSON object, for example {"list_ver":3} when the stored
                // version is 3, encrypted with this request's own key and iv.
                json.put("list_ver", AudioSettingsPreferences.getInstance().getMusicCloudVersion());
                byte[] encodeData = RequestEncryptor.encrypt(json.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                ByteArrayBuffer baos = new ByteArrayBuffer(16);
                baos.append(encodeData, 0, encodeData.length);
                return new ByteArrayEntity(baos.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "MusicCloud";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.listenCloudlistmoduleMusicGetVersion;
        }
    }
}
