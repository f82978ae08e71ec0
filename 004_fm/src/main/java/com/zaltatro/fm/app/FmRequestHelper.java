/*
 * Runs a GET-style protocol synchronously through RequestExecutor2 and passes the raw response
 * bytes to a caller-supplied callback. The executor stores the bytes in a ByteResponseTask through
 * setContent. fetchData then pulls them out through getResponseData on the same thread. All inner
 * classes are non-static, so creating one needs an FmRequestHelper instance, as in helper.new
 * GetRequest(keys).
 */
package com.zaltatro.fm.app;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.fm.common.FMBaseProtocol;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class FmRequestHelper {

    protected Context context = null;

    public FmRequestHelper(Context context) {
        this.context = context;
    }

    /**
     * Caller-side receiver for the fetched bytes, called at most once per fetchData.
     */
    public abstract class ResponseCallback {

        public abstract void onBytesReceived(byte[] data);
    }

    /**
     * The callback runs only after setContent received non-null bytes. Otherwise getResponseData
     * does nothing.
     */
    public class ByteResponseTask implements com.zaltatro.common.network.protocol.ResponseCallback<ResponseCallback> {
        private byte[] data;

        @Override
        public void setContent(byte[] data) {
            this.data = data;
        }

        @Override
        public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
        }

        @Override
        public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
        }

        @Override
        public void getResponseData(ResponseCallback callback) {
            if (data != null) {
                callback.onBytesReceived(data);
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // Declares the expected response as binary.
            return ResponseTypeChecker.ResponseChecker.binaryChecker;
        }

    }

    public class GetRequest extends FMBaseProtocol {

        public GetRequest(ArrayList<String> tKeyArray) {
            // The key array is the only request input kept; the config key, method and entity are
            // fixed below.
            setKeyArray(tKeyArray);
        }

        public String getMethod() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return FmConfigKeys.defaultChannelKey;
        }

        public String getRequestUrl() {
            return null;
        }
    }

    /**
     * getResponseData runs on the calling thread right after request returns. The callback fires
     * only if data was set on byteTask by then. An exception from request propagates and skips deliver.
     */
    public void fetchData(GetRequest request, final ResponseCallback responseCallback) throws Exception {
        // A fresh task for each fetch, so bytes from an earlier request can never reach this
        // callback.
        ByteResponseTask byteTask = new ByteResponseTask();
        RequestExecutor2.create().request(request, byteTask);
        byteTask.getResponseData(responseCallback);
    }

}
