package com.zaltatro.framework.libcommon;

import android.content.Context;

import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;

/**
 * Runs a request of the recognition service through the client's executor and hands the raw
 * body of the answer to a ResponseHandler.
 */
public class RequestManager {

    private static volatile RequestManager instance;

    private final Context context;

    private RequestManager(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    /** Runs request on the calling thread; the body goes to handler.setResponseData. */
    public void request(NetworkRequest2 request, final ResponseHandler<?> handler) throws Exception {
        RequestExecutor2.create().execute(request, new ResponseCallback<Object>() {
            @Override
            public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
            }

            @Override
            public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
            }

            @Override
            public void setContent(byte[] data) {
                if (handler != null) {
                    handler.setResponseData(data);
                }
            }

            @Override
            public ResponseTypeChecker.ResponseChecker getResponseType() {
                return ResponseTypeChecker.ResponseChecker.textChecker;
            }

            @Override
            public void getResponseData(Object result) {
            }
        });
    }
}
