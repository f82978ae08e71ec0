package com.zaltatro.fm.app;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkProtocol;
import com.zaltatro.fm.common.FMBaseProtocol;

import java.util.ArrayList;

import org.apache.http.HttpEntity;

public class FmRequestHelper {

    protected Context context = null;

    public FmRequestHelper(Context context) {
        this.context = context;
    }

    public abstract class ResponseCallback extends com.zaltatro.fm.common.FmCallback {

        public abstract void onBytesReceived(byte[] data);
    }

    /**
     * The callback runs only after setData received non-null bytes. Otherwise deliver does
     * nothing.
     */
    public class ByteResponseTask extends com.zaltatro.android.common.response.ResponseHandler<ResponseCallback> {
        private byte[] data;

        public void setData(byte[] data) {
            this.data = data;
        }

        @Override
        public void deliver(ResponseCallback callback) {
            if (data != null) {
                callback.onBytesReceived(data);
            }
        }

        @Override
        public NetworkProtocol.ResponseType getResponseType() {
            return NetworkProtocol.ResponseType.BYTES;
        }

    }

    /**
     * GET request with no body that reads its config from defaultChannelKey. getRequestUrl returns
     * null.
     */
    public class GetRequest extends FMBaseProtocol {

        public GetRequest(ArrayList<String> tKeyArray) {
            setKeyArray(tKeyArray);
        }

        public String getMethod() {
            return "GET";
        }

        @Override
        public HttpEntity getPostEntity() {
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
     * deliver runs on the calling thread right after request returns. The callback fires only if
     * data was set on byteTask by then. An exception from request propagates and skips deliver.
     */
    public void fetchData(GetRequest request, final ResponseCallback responseCallback) throws Exception {
        ByteResponseTask byteTask = new ByteResponseTask();
        NetworkManager.getInstance().request(request, byteTask);
        byteTask.deliver(responseCallback);
    }

}
