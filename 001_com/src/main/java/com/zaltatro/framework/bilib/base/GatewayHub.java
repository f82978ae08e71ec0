package com.zaltatro.framework.bilib.base;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.framework.bilib.request.ApiClient;
import com.zaltatro.framework.bilib.request.Uploader;

import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Sends the bilib requests to the statistics gateway: an API call (its signed params alone) and
 * an upload (the signed params with the payload posted), to the address its config entry names.
 * The gateway answers {"status", "errcode", "data"}.
 */
public class GatewayHub {

    /** The gateway's addresses: the API, the default upload and the two dedicated upload paths. */
    static final ConfigKey API_URL = new ConfigKey("bilib.gateway.url.api");
    static final ConfigKey UPLOAD_URL = new ConfigKey("bilib.gateway.url.upload");
    static final ConfigKey UPLOAD_MODE1_URL = new ConfigKey("bilib.gateway.url.upload_mode1");
    static final ConfigKey UPLOAD_MODE2_URL = new ConfigKey("bilib.gateway.url.upload_mode2");

    public interface GatewayTransport {
        ApiClient.ApiResponse send(Hashtable<String, Object> params) throws Exception;

        Uploader.UploadResult send(Hashtable<String, Object> params, byte[] body) throws Exception;

        Uploader.UploadResult sendMode1(Hashtable<String, Object> params, byte[] body) throws Exception;

        Uploader.UploadResult sendMode2(Hashtable<String, Object> params, byte[] body) throws Exception;
    }

    private static final GatewayTransport INSTANCE = new Transport();

    public static GatewayTransport getInstance() {
        return INSTANCE;
    }

    private static class Transport implements GatewayTransport {

        @Override
        public ApiClient.ApiResponse send(Hashtable<String, Object> params) throws Exception {
            JSONObject answer = post(API_URL, params, null);
            ApiClient.ApiResponse response = new ApiClient.ApiResponse();
            response.status = answer.optInt("status");
            response.resultCode = answer.optInt("errcode");
            response.data = answer.optString("data");
            return response;
        }

        @Override
        public Uploader.UploadResult send(Hashtable<String, Object> params, byte[] body) throws Exception {
            return upload(UPLOAD_URL, params, body);
        }

        @Override
        public Uploader.UploadResult sendMode1(Hashtable<String, Object> params, byte[] body) throws Exception {
            return upload(UPLOAD_MODE1_URL, params, body);
        }

        @Override
        public Uploader.UploadResult sendMode2(Hashtable<String, Object> params, byte[] body) throws Exception {
            return upload(UPLOAD_MODE2_URL, params, body);
        }

        /** A failed request gives status 0 with the failure as its message. */
        private Uploader.UploadResult upload(ConfigKey url, Hashtable<String, Object> params, byte[] body) {
            Uploader.UploadResult result = new Uploader.UploadResult();
            try {
                JSONObject answer = post(url, params, body);
                result.status = answer.optInt("status");
                result.errorCode = answer.optInt("errcode");
            } catch (Exception e) {
                result.errorMessage = ErrorReporter.toErrorString(e);
            }
            return result;
        }

        private JSONObject post(ConfigKey url, Hashtable<String, Object> params, byte[] body) throws Exception {
            GatewayRequest request = new GatewayRequest(url, body);
            request.setParams(params);
            AnswerReader reader = new AnswerReader();
            RequestExecutor2 executor = RequestExecutor2.create();
            try {
                executor.request(request, reader);
            } finally {
                executor.release();
            }
            return new JSONObject(reader.text == null ? "{}" : reader.text);
        }

    }

    private static class GatewayRequest extends ProtocolRequest {
        private final ConfigKey url;
        private final byte[] body;

        GatewayRequest(ConfigKey url, byte[] body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public ConfigKey getConfigKey() {
            return url;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return body == null ? null : new ByteArrayEntity(body);
        }

        @Override
        public String getRequestType() {
            return body == null ? "GET" : "POST";
        }
    }

    private static class AnswerReader implements ResponseCallback<Object> {
        String text;

        @Override
        public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        }

        @Override
        public void setContent(byte[] data) {
            if (data != null) {
                try {
                    text = new String(data, "UTF-8");
                } catch (Exception e) {
                    text = null;
                }
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            return ResponseTypeChecker.ResponseChecker.textChecker;
        }

        @Override
        public void getResponseData(Object result) {
        }
    }
}
